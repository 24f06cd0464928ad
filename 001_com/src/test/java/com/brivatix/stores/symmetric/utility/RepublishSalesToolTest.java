/*
 * Sets up a file-based H2 database in a temp folder with one transaction header and line, and an
 * ActiveMQ broker on a free TCP port. It then runs RepublishSalesTool against a transaction list
 * naming that transaction plus one malformed line. The tool must exit normally and report the bad
 * line. Exactly one XML message holding both tables must then arrive on the queue.
 */
package com.brivatix.stores.symmetric.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import jakarta.jms.ObjectMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jms.connection.SingleConnectionFactory;
import org.springframework.jms.core.JmsTemplate;

/** The tool run as its users run it (its own JVM, a properties file), publishing to an in-VM broker. */
class RepublishSalesToolTest {

    @Test
    void republishesEachListedTransactionAndSkipsAMalformedLine(@TempDir Path dir) throws Exception {
        // A file database rather than an in-memory one, so the tool's separate process can open
        // the same data once this connection is closed.
        String db = "jdbc:h2:file:" + dir.resolve("corp").toAbsolutePath();
        try (Connection c = DriverManager.getConnection(db, "sa", ""); Statement s = c.createStatement()) {
            // Loads the schema script from the class path before the sample rows are inserted.
            s.execute("runscript from 'classpath:/sql/corp-schema.sql'");
            s.execute("insert into TR_TRN values ('12345', '001', '2024-05-01', 17, '1', '2')");
            s.execute("insert into TR_LTM_SLS_RTN (ID_STR_RT, ID_WS, DC_DY_BSN, AI_TRN, AI_LN_ITM, QU_ITM_LM_RTN_SLS)"
                    + " values ('12345', '001', '2024-05-01', 17, 1, 2)");
        }
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the system choose a free port; the real address is read back from the
        // connector below.
        broker.addConnector("tcp://localhost:0");
        broker.start();
        SingleConnectionFactory connections = null;
        try {
            String brokerUrl = broker.getTransportConnectors().get(0).getPublishableConnectString();
            // The first line gives store, transaction, register and day, matching the inserted
            // rows; the second has only two fields and must be reported and skipped.
            Path list = Files.writeString(dir.resolve("transactions.txt"), "12345,17,001,2024-05-01\n12345,25\n");
            Path properties = Files.writeString(dir.resolve("republish.properties"), String.join("\n",
                    "republish.db.driver=org.h2.Driver", "republish.db.url=" + db + ";SCHEMA=AFCOADM",
                    "republish.db.user=sa", "republish.db.password=", "republish.jms.broker.url=" + brokerUrl,
                    "republish.jms.outbound.queue=SALES", "republish.transactions.file=" + list.toString().replace('\\', '/')));

            // Starts the java binary of the running JVM with the same class path, so the tool sees
            // the test's classes and libraries.
            Process tool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-Dlog4j2.level=INFO", "-cp", System.getProperty("java.class.path"), RepublishSalesTool.class.getName(), properties.toString())
                    .redirectErrorStream(true).start();
            // Reads until the process closes its output, so this returns only once the tool is
            // finishing.
            String output = new String(tool.getInputStream().readAllBytes());
            // The tool must exit with 0 despite the malformed line; its output is shown if it does
            // not.
            assertEquals(0, tool.waitFor(), output);
            assertTrue(output.contains("Line 2 was not formatted correctly: 12345,25"), output);

            connections = new SingleConnectionFactory(new ActiveMQConnectionFactory(brokerUrl));
            JmsTemplate jms = new JmsTemplate(connections);
            jms.setReceiveTimeout(5000);
            ObjectMessage message = (ObjectMessage) jms.receive("SALES");
            String xml = (String) message.getObject();
            assertTrue(xml.contains("entity=\"TR_TRN\"") && xml.contains("entity=\"TR_LTM_SLS_RTN\""), xml);
            // NODE_ID is republish rather than the id of a store node.
            assertEquals("republish", message.getStringProperty("NODE_ID"));
            assertEquals("1", message.getStringProperty("TY_TRN"));
            // A short final wait checks that only one transaction was published.
            jms.setReceiveTimeout(500);
            assertNull(jms.receive("SALES"));
        } finally {
            if (connections != null) {
                connections.destroy();
            }
            broker.stop();
        }
    }
}
