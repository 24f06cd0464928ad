/*
 * Drives OutboundSalesXmlPublisherFilter with the rows of one batch and reads what it publishes
 * from an in-VM ActiveMQ queue. The publisher reaches its JmsTemplate only through a bean factory.
 * The filter groups rows of the listed tables by the four key columns. At batchComplete it sends
 * one XML message per transaction, carrying node, transaction type and batch properties. A second
 * batch holds two transactions whose header rows come first, and each resulting message must still
 * carry its own transaction type.
 */
package com.brivatix.stores.symmetric.corp;

import static org.junit.jupiter.api.Assertions.*;

import jakarta.jms.ObjectMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.jumpmind.db.model.Table;
import org.jumpmind.db.util.BinaryEncoding;
import org.jumpmind.symmetric.io.data.Batch;
import org.jumpmind.symmetric.io.data.CsvData;
import org.jumpmind.symmetric.io.data.DataContext;
import org.jumpmind.symmetric.io.data.DataEventType;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.jms.connection.SingleConnectionFactory;
import org.springframework.jms.core.JmsTemplate;

class OutboundSalesXmlPublisherFilterTest {

	/**
	 * These four columns serve as each table's primary key and as the group-by columns, so rows
	 * sharing these values form one transaction.
	 */
	static final String[] KEY = { "ID_STR_RT", "ID_WS", "DC_DY_BSN", "AI_TRN" };

	static void write(OutboundSalesXmlPublisherFilter filter, DataContext ctx, String table, String[] columns,
			String... values) {
		// Builds the table from KEY plus the given columns, so every table shows the filter the
		// same key.
		filter.beforeWrite(ctx, Table.buildTable(table, KEY, columns), new CsvData(DataEventType.INSERT, values));
	}

	@Test
	void publishesEachTransactionAsOneMessageWithItsOwnProperties() throws Exception {
		// broker.persistent=false starts a broker inside this JVM that keeps nothing on disk; the
		// shared connection is closed by destroy in the finally block.
		SingleConnectionFactory connections = new SingleConnectionFactory(
				new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false"));
		try {
			JmsTemplate jms = new JmsTemplate(connections);
			jms.setDefaultDestinationName("OUTBOUND_SALES");
			// receive waits at most two seconds for a message instead of blocking indefinitely.
			jms.setReceiveTimeout(2000);
			DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
			// The publisher is given the bean factory, not the template, so the bean must be
			// registered under the name it looks up.
			beans.registerSingleton("outboundJmsTemplate", jms);
			OutboundSalesPublisher publisher = new OutboundSalesPublisher();
			publisher.setBeanFactory(beans);

			OutboundSalesXmlPublisherFilter filter = new OutboundSalesXmlPublisherFilter();
			filter.setPublisher(publisher);
			// Only these two tables are collected, which is why the ANF_CLOCK_PUNCH row written
			// below must not appear in the XML.
			filter.setTableNamesToPublishAsGroup(Set.of("TR_TRN", "TR_LTM_SLS_RTN"));
			filter.setGroupByColumnNames(List.of(KEY));

			Batch batch = new Batch();
			batch.setBatchId(101);
			// Source node 00042 comes back as the NODE_ID property, and batch id 101 as BATCH_ID.
			batch.setSourceNodeId("00042");
			batch.setBinaryEncoding(BinaryEncoding.BASE64);
			DataContext ctx = new DataContext(batch);
			String[] line = { "ID_STR_RT", "ID_WS", "DC_DY_BSN", "AI_TRN", "AI_LN_ITM", "MO_EXTN_LN_ITM_RTN" };
			write(filter, ctx, "TR_TRN", new String[] { "ID_STR_RT", "ID_WS", "DC_DY_BSN", "AI_TRN", "TY_TRN", "SC_TRN" },
					"00042", "001", "2024-01-31", "7", "1", "2");
			write(filter, ctx, "TR_LTM_SLS_RTN", line, "00042", "001", "2024-01-31", "7", "1", "19.99");
			write(filter, ctx, "TR_LTM_SLS_RTN", line, "00042", "001", "2024-01-31", "7", "2", "5.00");
			write(filter, ctx, "ANF_CLOCK_PUNCH", KEY, "00042", "001", "2024-01-31", "7");
			filter.batchComplete(ctx);

			ObjectMessage message = (ObjectMessage) jms.receive();
			String xml = (String) message.getObject();
			// Splitting on the attribute and subtracting one counts its occurrences: one header
			// row and two line rows.
			assertEquals(1, xml.split("entity=\"TR_TRN\"").length - 1, xml);
			assertEquals(2, xml.split("entity=\"TR_LTM_SLS_RTN\"").length - 1, xml);
			assertTrue(xml.contains("<data key=\"MO_EXTN_LN_ITM_RTN\">19.99</data>"), xml);
			assertFalse(xml.contains("ANF_CLOCK_PUNCH"), xml);
			assertEquals("00042", message.getStringProperty("NODE_ID"));
			// The header row's TY_TRN of 1 becomes the transaction type property.
			assertEquals("1", message.getStringProperty(Constants.FIELD_TRANSACTION_TYPE_CODE));
			assertEquals(101L, message.getLongProperty("BATCH_ID"));

			// A sale and its return in one batch, their TR_TRN rows first: each message gets its own TY_TRN.
			ctx = new DataContext(batch);
			String[] header = { "ID_STR_RT", "ID_WS", "DC_DY_BSN", "AI_TRN", "TY_TRN", "SC_TRN" };
			write(filter, ctx, "TR_TRN", header, "00042", "001", "2024-06-13", "40", "1", "2");
			write(filter, ctx, "TR_TRN", header, "00042", "001", "2024-06-13", "41", "2", "2");
			write(filter, ctx, "TR_LTM_SLS_RTN", line, "00042", "001", "2024-06-13", "40", "1", "12.00");
			write(filter, ctx, "TR_LTM_SLS_RTN", line, "00042", "001", "2024-06-13", "41", "1", "-12.00");
			filter.batchComplete(ctx);
			Map<String, String> types = new HashMap<String, String>();
			for (int i = 0; i < 2; i++) {
				message = (ObjectMessage) jms.receive();
				// The regex reduces the whole XML to the digits after the business day in an id
				// attribute, that is AI_TRN 40 or 41, so each message's type can be checked
				// against its own transaction.
				types.put(((String) message.getObject()).replaceAll("(?s).* id=\"[^\"]*2024-06-13(\\d+)\".*", "$1"),
						message.getStringProperty(Constants.FIELD_TRANSACTION_TYPE_CODE));
			}
			assertEquals(Map.of("40", "1", "41", "2"), types);
			// With both messages read, a shorter wait confirms that no third message was sent.
			jms.setReceiveTimeout(500);
			assertNull(jms.receive());
		} finally {
			connections.destroy();
		}
	}
}
