package com.brivatix.stores.symmetric.corp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import jakarta.jms.Connection;
import jakarta.jms.Message;
import jakarta.jms.QueueBrowser;
import jakarta.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.jumpmind.symmetric.ClientSymmetricEngine;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Starts the corp SymmetricDS engine as corp-000.properties sets it up, but on an H2 in-memory
 * database and an in-VM broker: conf/corp-extensions.xml is loaded from the classpath, and
 * sql/corp-schema.sql and sql/corp-config.sql run on the engine's first setup. Jobs are not
 * started; a test runs what it needs (routing, the initial load queue) itself.
 */
public class CorpEngineSupport {

    /**
     * broker.persistent=false keeps messages only in memory.
     */
    public static final String BROKER_URL = "vm://localhost?broker.persistent=false";

    private static Connection brokerConnection;

    /** Starts an engine on the in-memory database named name (one per test class). */
    public static ClientSymmetricEngine start(String name) throws Exception {
        // The broker is up before the engine starts, and browse always has a connection.
        openBroker();
        Properties properties = new Properties();
        // If the resource is missing, in is null and load throws NullPointerException.
        try (InputStream in = CorpEngineSupport.class.getResourceAsStream("/corp-000.properties")) {
            properties.load(in);
        }
        properties.setProperty("engine.name", "corp-" + name);
        // DB_CLOSE_DELAY=-1 keeps the in-memory database for the life of the JVM; otherwise H2
        // drops it when its last connection closes. start("000") gives jdbc:h2:mem:000 and the
        // engine corp-000.
        properties.setProperty("db.url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        properties.setProperty("corp.jms.broker.url", BROKER_URL);
        ClientSymmetricEngine engine = new ClientSymmetricEngine(properties);
        engine.start(false);
        return engine;
    }

    /** Loads a CSV batch through the engine's data loader, as symadmin import-batch does. */
    public static String load(ClientSymmetricEngine engine, String csv) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Loaded as a push to the engine's own identity. The returned text is the per-batch
        // acknowledgement, such as "batch-1001=ok".
        engine.getDataLoaderService().loadDataFromPush(engine.getNodeService().findIdentity(),
                new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static JdbcTemplate jdbc(ClientSymmetricEngine engine) {
        return new JdbcTemplate(engine.getDataSource());
    }

    /** The messages waiting on a queue of the in-VM broker. */
    public static List<Message> browse(String queue) throws Exception {
        // A browser only looks at the queue. Messages stay on it, so later tests also see earlier
        // ones and must pick theirs out by content.
        try (Session session = brokerConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                QueueBrowser browser = session.createBrowser(session.createQueue(queue))) {
            List<Message> messages = new ArrayList<>();
            for (Object message : Collections.list(browser.getEnumeration())) {
                messages.add((Message) message);
            }
            return messages;
        }
    }

    /** Keeps one connection open, so the in-VM broker lives for the whole test run. */
    private static synchronized void openBroker() throws Exception {
        // Created once per JVM and never closed; synchronized so that two engines starting
        // together cannot open two connections.
        if (brokerConnection == null) {
            brokerConnection = new ActiveMQConnectionFactory(BROKER_URL).createConnection();
            brokerConnection.start();
        }
    }
}
