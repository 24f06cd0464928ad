/*
 * Starts one corp engine for the class and drives AdminService through the platform MBean server.
 * Each test checks the strings the service returns and the rows it leaves in
 * sym_registration_redirect, sym_data and ANF_REGION_ASSIGNMENT_LOG. Both tests share the engine's
 * in-memory database, and the first test deletes the store it assigns before it ends, so store
 * 34567 again has no region when the job runs.
 */
package com.bridetec.corp.service;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.management.ManagementFactory;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.jumpmind.symmetric.ClientSymmetricEngine;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.brivatix.stores.symmetric.corp.CorpEngineSupport;

/** AdminService as the corp engine registers it from conf/corp-extensions.xml, called through its MBean. */
class AdminServiceTest {

    static ClientSymmetricEngine engine;
    static JdbcTemplate jdbc;

    @BeforeAll
    static void start() throws Exception {
        // The engine name becomes corp-000, which is the domain of the MBean name that call()
        // looks up.
        engine = CorpEngineSupport.start("000"); // its sync.url names corp-000
        jdbc = CorpEngineSupport.jdbc(engine);
    }

    @AfterAll
    static void stop() {
        engine.destroy();
    }

    static Object call(String method, Object... args) throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // Any call with arguments gets the signature (String, Integer), so it must pass a store id
        // and then a region number; int literals box to Integer.
        String[] signature = args.length == 0 ? new String[0]
                : new String[] { String.class.getName(), Integer.class.getName() };
        return server.invoke(new ObjectName("org.jumpmind.symmetric.corp-000:name=AdminService"), method, args, signature);
    }

    static List<String> log(String msgId) {
        return jdbc.queryForList("select MESSAGE from ANF_REGION_ASSIGNMENT_LOG where MSG_ID = ? order by LOG_ID",
                String.class, msgId);
    }

    @Test
    void assignsAStoreOnceAndDeletesIt() throws Exception {
        // Region number 1 resolves to node rgn01, as the redirect row checked next shows; 7
        // likewise gives rgn07 below.
        String assigned = (String) call("assignStoreToRegion", "34567", 1);
        assertTrue(assigned.contains("Successfully created event to reload table ID_IDN_PS for node rgn01"), assigned);
        assertEquals("rgn01", jdbc.queryForObject(
                "select registration_node_id from sym_registration_redirect where registrant_external_id = '34567'", String.class));
        // each table's reload to the region, bracketed by SQL events
        assertEquals(List.of("ID_IDN_PS", "AS_ITM_RTL_STR", "ANF_PROMOTION", "ANF_RTN_RSN_CD"), jdbc.queryForList(
                "select table_name from sym_data where event_type = 'R' and row_data = 'id_str_rt=''34567''' order by data_id", String.class));
        assertEquals(4, jdbc.queryForObject("select count(*) from sym_data where row_data = 'call pack_symmetric.setValue(null)'", Integer.class));
        // A second assignment of 34567 is refused with a text naming its current region, and a
        // region with no configuration is refused in the same way.
        assertEquals("<pre>The store, 34567, is already assigned to rgn01</pre>", call("assignStoreToRegion", "34567", 1));
        assertEquals("<pre>The region rgn07 is currently not configured</pre>", call("assignStoreToRegion", "12345", 7));

        String deleted = (String) call("deleteStoreFromRegion", "34567", 1);
        assertTrue(deleted.contains("Successfully create SQL event for node rgn01"), deleted);
        assertEquals(0, jdbc.queryForObject("select count(*) from sym_registration_redirect where registrant_external_id = '34567'", Integer.class));
    }

    @Test
    void jobAssignsStoresByFlagshipAndTimeZoneOnlyAfterItsInterval() throws Exception {
        // a second, full region for 34567's time zone
        jdbc.update("insert into sym_node (node_id, node_group_id, external_id, sync_enabled) values ('rgn02', 'region', 'rgn02', 1)");
        jdbc.update("insert into ANF_REGION_DEF (REGION_ID, MAX_STORES, TIMEZONE_21) values ('rgn02', 0, 'Europe/Berlin')");
        // The four stores without a region are 12345, 23456, 34567 and 45678, and each of them
        // shows up in the log checks below.
        assertEquals(4, ((List<?>) call("findStoresWithNoRegion")).size());

        call("assignStoresToRegionJob");
        // Both stores go to rgn01 although their time zones differ; Currently Assigned counts up,
        // 1 then 2, against the capacity of 50.
        assertEquals(List.of("Store 12345 assigned to region rgn01 for timezone America/New_York. Region capacity: 50. Currently Assigned: 1",
                "Flagship Store 23456 assigned to region rgn01 for timezone America/Los_Angeles. Region capacity: 50. Currently Assigned: 2"),
                log("SUCCESS"));
        // rgn02 allows 0 stores, so 34567 in Europe/Berlin finds no region and is logged with that
        // region's figures.
        assertEquals(List.of("No region available for timezone <Europe/Berlin>. Unable to assign store 34567. Region Information: "
                + " <Region: rgn02 Max Stores: 0 Assigned Stores: 0>"), log("NO_RGN"));
        assertEquals(List.of("Store has no timezone assigned: 45678"), log("MISSING_TIMEZONE"));
        // what a new store gets: reason codes, and the gift card parameter outside the listed countries
        assertEquals(4, jdbc.queryForObject("select count(*) from ANF_RTN_RSN_CD", Integer.class));
        assertEquals(List.of("12345-001", "23456-001"), jdbc.queryForList("select PARAM_LEVEL_VALUE from ANF_PARAMETER"
                + " where PARAM_NAME = 'UseAJBGiftCards' order by 1", String.class));

        call("assignStoresToRegionJob");
        // A run inside the interval logs no second RUN entry.
        assertEquals(1, log("RUN").size());
        // Moving every logged JOB_TIME back 61 minutes makes the last run old enough, so the next
        // call runs again.
        jdbc.update("update ANF_REGION_ASSIGNMENT_LOG set JOB_TIME = dateadd('MINUTE', -61, JOB_TIME)");
        call("assignStoresToRegionJob");
        assertEquals(2, log("RUN").size());
        // The rerun assigns nothing new: 34567 still has no open region and 45678 no time zone, so
        // SUCCESS stays at two.
        assertEquals(2, log("SUCCESS").size());
    }
}
