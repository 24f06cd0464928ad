/*
 * Checks `XmlMessageRouter` as example.xml wires it. The context is static and shared by both
 * tests, so table contents and the router's error handler carry over between them.
 */
package com.brivatix.stores.integration;

import static org.junit.jupiter.api.Assertions.*;

import com.brivatix.stores.integration.test.AbstractIntegrationTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** The example application's wiring (example/resources/example/example.xml). */
class RouterTest extends AbstractIntegrationTest {
	static final ApplicationContext ctx = new ClassPathXmlApplicationContext("example/example.xml");
	/**
	 * The assertions expect Id 5 to become ITEM_NO 000005 in the corp table, a six-digit zero
	 * fill. They expect Active Y to be stored as 1 in both tables.
	 */
	static final String ITEM = "<ItemUpdate><Item><Id>5</Id><Name>cap</Name><Active>Y</Active>"
			+ "<Date>2024-05-01</Date><Time>10:15:00</Time></Item></ItemUpdate>";
	final XmlMessageRouter router = (XmlMessageRouter) ctx.getBean("router");
	final JdbcTemplate store = new JdbcTemplate((DataSource) ctx.getBean("dataSource"));

	@Test
	void routedMessageUpdatesStoreAndCorpAndBothAreLogged() {
		// Only the event log is cleared. ITEM and CORP_ITEM keep earlier rows, which is why the
		// checks select id 5 alone.
		store.update("DELETE FROM ANF_PS_EVENT_LOG");
		router.route(ITEM);
		// The same id routed again with a new name must update rather than add, leaving one row
		// named hat in each table.
		router.route(ITEM.replace("cap", "hat"));
		router.route("<Other/>");
		assertEquals(List.of(Map.of("ID", 5, "NAME", "hat", "ACTIVE", "1")),
				store.queryForList("SELECT ID, NAME, ACTIVE FROM ITEM WHERE ID = 5"));
		assertEquals(List.of(Map.of("ITEM_NO", "000005", "NAME", "hat", "ACTIVE", "1")),
				new JdbcTemplate((DataSource) ctx.getBean("corpDataSource"))
						.queryForList("SELECT * FROM CORP_ITEM WHERE ITEM_NO = '000005'"));
		// Expects one INFO entry per ItemUpdate. `<Other/>` gets an ERROR entry with a null
		// MESSAGE_TYPE, and its JMS_MESSAGE holds the raw XML.
		assertEquals(List.of("INFO ItemUpdate", "INFO ItemUpdate", "ERROR null <Other/>"),
				store.queryForList("SELECT * FROM ANF_PS_EVENT_LOG").stream()
						.map(r -> r.get("EVENT_TYPE") + " " + r.get("MESSAGE_TYPE")
								+ ("ERROR".equals(r.get("EVENT_TYPE")) ? " " + r.get("JMS_MESSAGE") : ""))
						.collect(Collectors.toList()));
	}

	@Test
	void unmatchedOrFailingMessageGoesToErrorHandlerElseThrows() {
		List<String> calls = new ArrayList<String>();
		// The handler receives the bean name, a reason, the exception or null, and the original
		// XML.
		router.setErrorHandler((bean, reason, ex, xml) -> calls.add(bean + " " + reason + " "
				+ (ex == null ? null : ex.getClass().getSimpleName()) + " " + xml));
		router.route("<Other/>");
		// Unclosed XML fails to parse, so the handler gets reason ERROR together with the
		// `ReaderException`.
		router.route("<ItemUpdate><Item>");
		// With no handler the router throws instead. The shared router is also left without one
		// for the other test.
		router.setErrorHandler(null);
		assertEquals(List.of("router NO MAPPING null <Other/>", "router ERROR ReaderException <ItemUpdate><Item>"), calls);
		assertThrows(ReaderException.class, () -> router.route("<ItemUpdate><Item>"));
	}
}
