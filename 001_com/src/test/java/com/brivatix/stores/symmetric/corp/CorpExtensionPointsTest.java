/*
 * Starts one corp engine for the class and feeds it SymmetricDS CSV batches from node 12345-001.
 * The tests then check what the extension points do: rows written to the database, messages on the
 * in-VM broker's queues, routing of captured rows, reload SQL events and node registration. The
 * PER_CLASS lifecycle lets start() and stop() be instance methods and keeps engine, db and batchId
 * shared by all tests, so batch ids keep rising across tests and never repeat. Each test uses its
 * own transaction numbers and node ids, because the database and the queues still hold the rows of
 * earlier tests.
 */
package com.brivatix.stores.symmetric.corp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import jakarta.jms.Message;
import jakarta.jms.ObjectMessage;
import jakarta.jms.TextMessage;

import org.jumpmind.symmetric.ClientSymmetricEngine;
import org.jumpmind.symmetric.model.Node;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.jdbc.core.JdbcTemplate;

/** The extension points of conf/corp-extensions.xml at work in a corp engine, then their rules. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CorpExtensionPointsTest {

    /**
     * The four columns that key one transaction; line-level tables add AI_LN_ITM after them.
     */
    static final String KEY = "ID_STR_RT,ID_WS,DC_DY_BSN,AI_TRN";
    /**
     * Each constant is the table, keys and columns header of a CSV table section, and row() lines
     * follow it.
     */
    static final String TRN = "table,TR_TRN\nkeys," + KEY + "\ncolumns," + KEY + ",TY_TRN,SC_TRN\n";
    static final String RTL = "table,TR_RTL\nkeys," + KEY + "\ncolumns," + KEY
            + ",ANF_TRN_CSH_TOT,ANF_TRN_DBT_TOT,ANF_TRN_ECHK_TOT,ANF_TRN_CRDT_TOT,ANF_TRN_PPAL_TOT\n";
    static final String LINE = "table,TR_LTM_SLS_RTN\nkeys," + KEY + ",AI_LN_ITM\ncolumns," + KEY
            + ",AI_LN_ITM,QU_ITM_LM_RTN_SLS,FL_RTN_MR,FL_VD_LN_ITM,ID_TRN_ORG,DC_DY_BSN_ORG,AI_LN_ITM_ORG,QU_RTN\n";
    static final String TND = "table,TR_LTM_TND\nkeys," + KEY + ",AI_LN_ITM\ncolumns," + KEY + ",AI_LN_ITM,TY_TND,MO_ITM_LN_TND\n";
    static final String CARD = "table,TR_LTM_CRDB_CRD_TN\nkeys," + KEY + ",AI_LN_ITM\ncolumns," + KEY + ",AI_LN_ITM,TY_AUTH_ENC\n";

    ClientSymmetricEngine engine;
    JdbcTemplate db;
    long batchId = 1000;

    @BeforeAll
    void start() throws Exception {
        engine = CorpEngineSupport.start("corpjobs");
        db = CorpEngineSupport.jdbc(engine);
        engine.syncTriggers();
    }

    @AfterAll
    void stop() {
        engine.destroy();
    }

    /**
     * A null value becomes an empty field and any other value is quoted: row("insert", 7, null)
     * gives insert,"7", followed by a newline.
     */
    static String row(String dml, Object... values) {
        return dml + "," + Arrays.stream(values).map(v -> v == null ? "" : "\"" + v + "\"").collect(Collectors.joining(",")) + "\n";
    }

    /** Loads each body as a batch of its own, all in one load. */
    void load(String... bodies) throws Exception {
        // Every load claims to come from node 12345-001 on the default channel.
        StringBuilder csv = new StringBuilder("nodeid,12345-001\nbinary,BASE64\nchannel,default\n");
        for (String body : bodies) {
            // batchId is raised before use, so the first batch of the run is 1001, and each body
            // gets a batch and commit pair of its own.
            csv.append("batch," + ++batchId + "\n" + body + "commit," + batchId + "\n");
        }
        String result = CorpEngineSupport.load(engine, csv.toString());
        // Checks only this load's batches: after batchId 1005, two bodies make 1006 and 1007, and
        // the loop runs from 1007 - 2 + 1 = 1006.
        for (long id = batchId - bodies.length + 1; id <= batchId; id++) {
            assertTrue(result.contains("batch-" + id + "=ok"), result);
        }
    }

    /** An original sale n on 2024-05-01: one line of 2, paid 30 cash and 50 credit. */
    void sale(int n) throws Exception {
        load(TRN + row("insert", "12345", "001", "2024-05-01", n, "1", "2")
                + RTL + row("insert", "12345", "001", "2024-05-01", n, "30.00", "0.00", "0.00", "50.00", "0.00")
                + LINE + row("insert", "12345", "001", "2024-05-01", n, 1, "2", "0", "0", null, null, null, "0")
                + TND + row("insert", "12345", "001", "2024-05-01", n, 2, "CASH", "30.00") + row("insert", "12345", "001", "2024-05-01", n, 3, "CRDT", "50.00"));
    }

    /** A return n on 2024-05-02 of one item of each original (store, workstation, number), refunding cash and credit. */
    String returnOf(int n, String voided, String cash, String credit, String more, String... originals) {
        StringBuilder lines = new StringBuilder(LINE);
        for (int i = 0; i < originals.length; i++) {
            lines.append(row("insert", "12345", "001", "2024-05-02", n, i + 1, "-1", "1", voided, originals[i], "2024-05-01", "1", "0"));
        }
        return TRN + row("insert", "12345", "001", "2024-05-02", n, "2", "2") + lines
                + TND + row("insert", "12345", "001", "2024-05-02", n, 8, "CASH", cash) + row("insert", "12345", "001", "2024-05-02", n, 9, "CRDT", credit) + more;
    }

    Map<String, Object> original(int n) {
        return db.queryForMap("select t.ANF_TRN_CSH_TOT CSH, t.ANF_TRN_CRDT_TOT CRDT, l.QU_RTN from TR_RTL t join TR_LTM_SLS_RTN l on l.ID_STR_RT = t.ID_STR_RT"
                + " and l.ID_WS = t.ID_WS and l.DC_DY_BSN = t.DC_DY_BSN and l.AI_TRN = t.AI_TRN and l.AI_LN_ITM = 1 where t.DC_DY_BSN = '2024-05-01' and t.AI_TRN = ?", n);
    }

    @Test
    void passwordSyncFilterWritesOneEventPerEmployee() throws Exception {
        String table = "table,ANF_PA_EM_PWD\nkeys,ID_EM\ncolumns,ID_EM,EMPLOYEE_PWD\n";
        // Two updates of employee 777 in one batch leave one event row, holding the later
        // password.
        load(table + row("update", "777", "first", "777") + row("update", "777", "second", "777"));
        assertEquals(List.of("second"), db.queryForList("select EMPLOYEE_PWD from ANF_PWD_EVENT where TABLE_KEY = 'ID_EM=777'", String.class));
    }

    @Test
    void returnSaleFilterUpdatesTheOriginalSale() throws Exception {
        sale(17);
        // Id 1234500117 is store 12345, workstation 001 and transaction 17; the return takes its
        // cash total from 30 to 0, its credit total from 50 to 40 and QU_RTN from 0 to 1.
        load(returnOf(25, "0", "-40.00", "-10.00", "", "1234500117"));
        Map<String, Object> original = original(17);
        assertEquals(new BigDecimal("1.00"), original.get("QU_RTN"));
        assertEquals(new BigDecimal("0.00"), original.get("CSH"));
        assertEquals(new BigDecimal("40.00"), original.get("CRDT"));
    }

    @Test
    void returnSaleFilterRules() throws Exception {
        sale(51);
        sale(52);
        // Both originals have 30 cash, and the refund of 40 cannot take either below 0, so the
        // pair ends at 0 and 20.
        load(returnOf(61, "0", "-40.00", "0.00", "", "1234500151", "1234500152"));
        BigDecimal first = (BigDecimal) original(51).get("CSH"), second = (BigDecimal) original(52).get("CSH");
        assertEquals(0, first.min(second).signum(), "the first original's cash floors at 0");
        assertEquals(new BigDecimal("20.00"), first.add(second), "the remaining 10 comes off the other original");

        sale(53);
        load(returnOf(63, "1", "-10.00", "0.00", "", "1234500153"));
        assertEquals(List.of(new BigDecimal("30.00"), new BigDecimal("0.00")), totals(53), "a voided line changes nothing");

        sale(54);
        sale(56);
        load(returnOf(64, "0", "-10.00", "0.00", CARD + row("update", "12345", "001", "2024-05-02", 64, 9, "W", "12345", "001", "2024-05-02", 64, 9), "1234500154"),
                returnOf(66, "0", "-10.00", "0.00", "", "1234500156"));
        assertEquals(List.of(new BigDecimal("30.00"), new BigDecimal("1.00")), totals(54), "a DC return leaves the tender totals");
        assertEquals(List.of(new BigDecimal("20.00"), new BigDecimal("1.00")), totals(56), "but not those of the next batch's refund");

        sale(58);
        // Both returns are in one body, so one batch refunds 58 twice: cash 30 - 10 - 10 = 10 and
        // QU_RTN 2.
        load(returnOf(68, "0", "-10.00", "0.00", "", "1234500158") + returnOf(69, "0", "-10.00", "0.00", "", "1234500158"));
        assertEquals(List.of(new BigDecimal("10.00"), new BigDecimal("2.00")), totals(58), "two refunds of one original in a batch");

        sale(55);
        load(returnOf(65, "0", "-10.00", "0.00", "", "12345001"));
        assertEquals(List.of(new BigDecimal("30.00"), new BigDecimal("0.00")), totals(55), "an id of 8 characters is no original");
    }

    List<Object> totals(int n) {
        Map<String, Object> original = original(n);
        return List.of(original.get("CSH"), original.get("QU_RTN"));
    }

    @Test
    void clockPunchIsPublishedAndAudited() throws Exception {
        load("table,ANF_CLOCK_PUNCH\nkeys,ID_STR_RT,ID_EM,TS_PUNCH\ncolumns,ID_STR_RT,ID_EM,TS_PUNCH,TY_PUNCH,DC_DY_BSN\n"
                + row("insert", "12345", "555", "2024-05-02 09:00:00.000", "IN", "2024-05-02"));
        // Besides the loaded fields, the text has the timestamp with microseconds and a -0500
        // offset, plus two trailing fields, US and OH, that the row does not carry.
        String text = "12345,555,2024-05-02T09:00:00.000000-0500,IN,2024-05-02,US,OH";
        // The queue keeps the messages of earlier loads, so any matching message will do.
        assertTrue(CorpEngineSupport.browse("CORP.CLOCK_PUNCH").stream().anyMatch(m -> text.equals(body(m))));
        assertEquals(1, db.queryForObject("select count(*) from ANF_MESSAGE_AUDIT where APP_ID = 'SYMMETRICDS'"
                + " and QUEUE_ID = 'CORP.CLOCK_PUNCH' and cast(MESSAGE as varchar) = ?", Integer.class, text));
    }

    @Test
    void outboundSaleIsOneXmlMessageWithItsProperties() throws Exception {
        sale(31);
        // The id attribute joins store, workstation, day and number, which picks sale 31's message
        // out of other tests' sales on the same queue.
        List<Message> sent = CorpEngineSupport.browse("CORP.OUTBOUND_SALES").stream()
                .filter(m -> body(m).contains("id=\"123450012024-05-0131\"")).collect(Collectors.toList());
        assertEquals(1, sent.size());
        Message message = sent.get(0);
        assertEquals("12345-001", message.getStringProperty("NODE_ID"));
        // TY_TRN is the type taken from the document's own TR_TRN row; BATCH_ID equals batchId
        // because the sale was the latest batch loaded.
        assertEquals("1", message.getStringProperty("TY_TRN"));
        assertEquals(batchId, message.getLongProperty("BATCH_ID"));
        assertTrue(body(message).contains("entity=\"TR_TRN\"") && body(message).contains("entity=\"TR_LTM_SLS_RTN\""), body(message));
    }

    static String body(Message message) {
        try {
            // The body may come as a text message or as an object message holding a String.
            return message instanceof TextMessage ? ((TextMessage) message).getText() : (String) ((ObjectMessage) message).getObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Routes what is captured and gives, per ANF_PARAMETER name or package id, the nodes it went to. */
    Map<String, Set<String>> route(String... sql) {
        for (String s : sql) {
            db.update(s);
        }
        engine.route();
        Map<String, Set<String>> routed = new TreeMap<>();
        // The left joins keep a captured row that routed nowhere, which then maps to an empty set;
        // node -1 is left out.
        db.query("select d.table_name, d.row_data, b.node_id from sym_data d left join sym_data_event e on e.data_id = d.data_id"
                + " left join sym_outgoing_batch b on b.batch_id = e.batch_id and b.node_id <> '-1' where d.event_type in ('I', 'U') and d.table_name in ('ANF_PARAMETER', 'ANF_DEPLOYMENT_PACKAGE')", rs -> {
                    // Quotes are dropped and the row is split on commas; the key is PARAM_NAME at
                    // index 2 for ANF_PARAMETER and PACKAGE_ID at index 0 otherwise, so a comma
                    // inside a later value such as af,hco does not move it.
                    String[] values = rs.getString(2).replace("\"", "").split(",");
                    // Rows with the same key share one set: moved collects 12345 from its insert
                    // and 23456 from its update.
                    Set<String> nodes = routed.computeIfAbsent(values[rs.getString(1).equals("ANF_PARAMETER") ? 2 : 0], k -> new TreeSet<>());
                    if (rs.getString(3) != null) {
                        nodes.add(rs.getString(3));
                    }
                });
        return routed;
    }

    @Test
    void storeInfoDataRouterPicksTheStores() {
        assertEquals(Set.of("23456"), route("insert into ANF_PARAMETER (CATEGORY, SUB_CATEGORY, PARAM_NAME, PARAM_LEVEL_ID, PARAM_LEVEL_VALUE, BRAND, PARAM_VALUE) values ('Location', 'Config', 'job', 'STORE', '23456', 'ANY', 'x')").get("job"));
    }

    @Test
    void storeInfoDataRouterLevelsBrandsAndOldValues() {
        String insert = "insert into ANF_PARAMETER (CATEGORY, SUB_CATEGORY, PARAM_NAME, PARAM_LEVEL_ID, PARAM_LEVEL_VALUE, BRAND, PARAM_VALUE) values ('C', 'S', '%s', '%s', '%s', '%s', 'v')";
        // The format arguments are PARAM_NAME, PARAM_LEVEL_ID, PARAM_LEVEL_VALUE and BRAND, in
        // that order.
        Map<String, Set<String>> routed = route(String.format(insert, "store", "STORE", "34567", "hco"),
                String.format(insert, "country", "COUNTRY", "US", "af"),
                String.format(insert, "otherBrand", "COUNTRY", "DE", "hco"),
                String.format(insert, "state", "COUNTRY_STATE", "US-CA", "ANY"),
                String.format(insert, "all", "ALL", "-", "af"),
                String.format(insert, "moved", "STORE", "12345", "ANY"),
                "update ANF_PARAMETER set PARAM_LEVEL_VALUE = '23456' where PARAM_NAME = 'moved'",
                "insert into ANF_DEPLOYMENT_PACKAGE (PACKAGE_ID, ALLOWED_BRAND_LIST) values ('any', 'ANY')",
                "insert into ANF_DEPLOYMENT_PACKAGE (PACKAGE_ID, ALLOWED_BRAND_LIST) values ('two', 'af,hco')",
                "insert into ANF_DEPLOYMENT_PACKAGE (PACKAGE_ID, ALLOWED_BRAND_LIST) values ('hco', 'hco')");
        assertEquals(Set.of("34567"), routed.get("store"));
        assertEquals(Set.of("12345"), routed.get("country"));
        assertEquals(Set.of(), routed.get("otherBrand"));
        assertEquals(Set.of("23456"), routed.get("state"));
        assertEquals(Set.of("12345", "34567"), routed.get("all"));
        assertEquals(Set.of("12345", "23456"), routed.get("moved"));
        assertEquals(Set.of("12345", "23456", "34567"), routed.get("any"));
        assertEquals(Set.of("12345", "23456", "34567"), routed.get("two"));
        assertEquals(Set.of("23456"), routed.get("hco"));
    }

    void node(String id, String group) {
        db.update("insert into sym_node (node_id, node_group_id, external_id, sync_enabled) values (?, ?, ?, 1)", id, group, id);
        db.update("insert into sym_node_security (node_id, node_password, registration_time, created_at_node_id) values (?, 'pw', current_timestamp, '000')", id);
    }

    /** Reloads the nodes as symadmin reload-node and the initial load job do; gives each node's SQL events. */
    Map<String, List<String>> reload(String... nodeIds) {
        // Caches are cleared so that nodes inserted straight into sym_node are read afresh.
        engine.clearCaches();
        for (String nodeId : nodeIds) {
            engine.reloadNode(nodeId, "test");
        }
        // Queues the loads now, as the initial load job would, instead of waiting for the job.
        engine.getInitialLoadService().queueLoads(true);
        Map<String, List<String>> events = new TreeMap<>();
        for (String nodeId : nodeIds) {
            // Only SQL events ('S') in the node's outgoing batches count, leaving out any that
            // mention sym_ tables.
            events.put(nodeId, db.queryForList("select cast(d.row_data as varchar) from sym_data d join sym_data_event e on e.data_id = d.data_id"
                    + " join sym_outgoing_batch b on b.batch_id = e.batch_id where d.event_type = 'S' and b.node_id = ? and d.row_data not like '%sym_%'"
                    + " order by d.data_id", String.class, nodeId));
        }
        return events;
    }

    List<String> staged() {
        return db.queryForList("select ID_STR_RT from ANF_STAGING_IDL_STORE order by ID_STR_RT", String.class);
    }

    @Test
    void reloadListenerStagesTheNodeAndQueuesSql() throws Exception {
        node("rgn05", "region");
        node("23456-004", "till");
        load(TRN + row("insert", "23456", "004", "2024-05-03", 88, "1", "2"));
        Map<String, List<String>> events = reload("rgn05", "23456-004");
        // rgn05's sequence is recreated starting at 1, against 42 for rgn06 below; the till gets
        // AI_TRN 88 from transaction 88, loaded for store 23456 and workstation 004.
        assertEquals(List.of("drop sequence ANF_ALERT_SEQ", "create sequence ANF_ALERT_SEQ start with 1"), events.get("rgn05"));
        assertEquals(List.of("update AS_WS set AI_TRN = 88"), events.get("23456-004"));
        assertTrue(staged().containsAll(List.of("rgn05", "23456-004")), staged().toString());
    }

    @Test
    void reloadListenerBranches() {
        node("rgn06", "region");
        node("34567-003", "till");
        node("till7", "till");
        // rgn06's highest alert id is 41, so its sequence starts at 41 + 1 = 42; alert 99 belongs
        // to rgn07 and is not counted.
        db.update("insert into ANF_ALERT (ALERT_ID, ID_STR_RT) values (41, 'rgn06'), (7, 'rgn06'), (99, 'rgn07')");
        Map<String, List<String>> events = reload("rgn06", "34567-003", "till7");
        assertEquals("create sequence ANF_ALERT_SEQ start with 42", events.get("rgn06").get(1));
        assertEquals(List.of(), events.get("34567-003"), "a till with no transactions gets no update");
        // 34567-003 has 9 characters but no transaction rows, and till7 is skipped on its length,
        // yet all three nodes are staged.
        assertEquals(List.of(), events.get("till7"), "a till id not of 9 characters is not read");
        assertTrue(staged().containsAll(List.of("rgn06", "34567-003", "till7")), staged().toString());
    }

    @Test
    void nodeIdGeneratorNamesARegisteringTill() throws Exception {
        Node till = new Node();
        till.setNodeGroupId("till");
        till.setExternalId("042");
        till.setSyncUrl("http://12345-ABC-R042:31415/sync/till-042");
        till.setSymmetricVersion("3.15.22");
        assertTrue(engine.getRegistrationService().registerNode(till, "12345-ABC-R042", "10.0.0.42", new ByteArrayOutputStream(), null, null, true));
        // The id joins the 12345 at the front of the host name with the external id 042.
        assertEquals("12345-042", db.queryForObject("select node_id from sym_node where external_id = '042'", String.class));
    }
}
