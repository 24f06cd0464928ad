/*
 * Places stores under SymmetricDS region nodes named rgnNN and removes them again, through
 * JMX-exported operations and a batch job. Assigning a store saves a registration redirect on this
 * node and then requests a reload of the store's rows in each store-specific table to the region
 * node; deleting removes the redirect and sends delete statements to the region node. The job
 * checks the enabled flag and the time since the last logged RUN, then takes a cluster lock. It
 * walks the stores with no region: a flagship goes to the region whose flagship list names it, and
 * any other store goes to the first region for its time zone with spare capacity, until a per-run
 * cap is reached. Every outcome is written to a region assignment log table, and the SUCCESS
 * message id is also the parameter that selects stores for the follow-up touches and
 * return-reason-code inserts.
 */
package com.bridetec.corp.service;

import com.brivatix.stores.symmetric.corp.model.RegionDef;
import com.brivatix.stores.symmetric.corp.model.UdaStoreData;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jumpmind.extension.IExtensionPoint;
import org.jumpmind.symmetric.ISymmetricEngine;
import org.jumpmind.symmetric.ext.ISymmetricEngineAware;
import org.jumpmind.symmetric.model.Node;
import org.jumpmind.symmetric.model.NodeChannel;
import org.jumpmind.symmetric.service.IClusterService;
import org.jumpmind.symmetric.service.IDataService;
import org.jumpmind.symmetric.service.IRegistrationService;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.transaction.annotation.Transactional;

@ManagedResource
public class AdminService implements ISymmetricEngineAware, IExtensionPoint {

    /**
     * Uses hh, the 12-hour field without an AM/PM marker; parsing is lenient, so 13:00 reads as 13:00
     * but 12:30 as 00:30.
     */
    protected static final String DATE_TIME_FORMAT = "yyyy-MM-dd hh:mm:ss";
    
    /**
     * Names the cluster lock: initLockTable registers it with the cluster service and inserts its
     * sym_lock row, and assignStoresToRegion locks and unlocks it by this same name, so all of
     * these must agree.
     */
    public static final String ASSIGN_RGN_ACTION = "ASSIGN_RGN";
    
    private static final String MSG_MISSING_TIMEZONE = "MISSING_TIMEZONE";
    
    private static final String LEVEL_WARN = "WARN";
    
    /**
     * Written as the message id of each job run's first log row and passed to
     * getLastRegionAssignmentRun, so it is what runRegionalAssignmentJob measures the spacing
     * between runs from.
     */
    private static final String MSG_RUN = "RUN";

    private static final String MSG_MULTIPLE_FLAGSHIP_REGIONS = "MULTIPLE_FLAGSHIP_REGIONS";

    /**
     * Written for each successful assignment and also bound into findStoresToTouch, which picks
     * the stores for the follow-up touches and inserts.
     */
    private static final String MSG_SUCCESS = "SUCCESS";

    private static final String LEVEL_INFO = "INFO";
    
    private static final String LEVEL_ERROR = "ERROR";

    private static final String MSG_NO_RGN = "NO_RGN";
    
    /**
     * Passed to both gift-card touch statements with a percent sign put in front of it.
     */
    private static final String GC_SKUS_TO_TOUCH_PREFIX = "77777706";
    
    protected final Log logger = LogFactory.getLog(getClass());
    
    
    /**
     * Named SQL statements; every database method looks its statement up here by key, so the map
     * must hold each key used below before those methods are called.
     */
    protected Map<String, String> sql;

    protected DataSource dataSource;

    /**
     * Tables whose store rows are reloaded or deleted; each name is formatted straight into SQL
     * and each table is filtered on an id_str_rt column. When null, assign and delete skip the
     * table step entirely.
     */
    protected String[] storeSpecificTables;
    
    /**
     * The cap is checked only after a store has been tried, so the default 0, or any value below
     * 1, still lets the first store be processed before the loop stops.
     */
    protected int maxStoresToAssignToRegion;
        
    /**
     * Minimum whole minutes since the last logged run; the default 0 never holds a run back unless
     * the clock stands behind the last run date.
     */
    protected long minMinutesBetweenRegionAssignmentRuns;
    
    /**
     * Set on the first call to initLockTable, whatever that call's outcome.
     */
    protected boolean lockTableInitialized;
    
    /**
     * Defaults to false, in which case runRegionalAssignmentJob returns false and the job does
     * nothing.
     */
    protected boolean regionalAssignmentJobEnabled;
    
    /**
     * Supplied through setSymmetricEngine; the data, registration, cluster and SQL template
     * services all come from it, so it must be set before any operation runs.
     */
    protected ISymmetricEngine engine;
    
    public void setSymmetricEngine(ISymmetricEngine engine) {
        this.engine = engine;
    }    
    
    /**
     * Blank or null gives null; any other text must be a valid decimal, or BigDecimal throws
     * NumberFormatException, e.g. "12.50" gives 12.50 but "12,50" throws.
     */
    protected BigDecimal toNumber(String number) {
        if (!StringUtils.isBlank(number)) {
            return new BigDecimal(number);
        } else {
            return null;
        }
    }

    /**
     * Blank gives null; other text must match DATE_TIME_FORMAT, or DateUtils throws
     * ParseException.
     */
    protected Date toDate(String date) throws ParseException {
        if (!StringUtils.isBlank(date)) {
            return DateUtils.parseDate(date, new String[] { DATE_TIME_FORMAT });
        } else {
            return null;
        }
    }

    /**
     * Returns null, not an empty set, for blank input. Parts are not trimmed, so "10, 20,10" gives
     * the set {"10", " 20"}; duplicates merge, and trailing empty parts are dropped by split.
     */
    protected Set<String> getStoreIdsFromCsv(String storeList) {
        Set<String> storeIds = null;
        if (!StringUtils.isBlank(storeList)) {
            String stores[] = storeList.split(",");
            if (stores != null) {
                for (String storeId : stores) {
                    if (storeIds == null) {
                        storeIds = new HashSet<String>();
                    }
                    storeIds.add(storeId);
                }
            }
        }
        return storeIds;
    }

    /**
     * Returns null for blank input; otherwise it keeps order and duplicates. Each part is parsed
     * untrimmed, so "3,4" gives [3, 4] while "3, 4" throws NumberFormatException on " 4".
     */
    protected List<Integer> getBrandIdsFromCsv(String brandIdList) {
        List<Integer> brandIds = null;
        if (!StringUtils.isBlank(brandIdList)) {
            String brandIdStrings[] = brandIdList.split(",");
            if (brandIdStrings != null) {
                for (String brandId : brandIdStrings) {
                    if (brandIds == null) {
                        brandIds = new ArrayList<Integer>();
                    }
                    brandIds.add(new Integer(brandId));
                }
            }
        }
        return brandIds;
    }

    /**
     * Removes the local redirect row first, then sends deletes to the region node for the store's
     * node security rows, its node row and its store-specific rows, gathering each step's output
     * into the returned text. An unconfigured region changes nothing and returns a notice. A null
     * regionNumber throws NullPointerException when it is unboxed for getRegionNodeId.
     */
    @Transactional
    @ManagedOperation
    public String deleteStoreFromRegion(String storeId, Integer regionNumber) {
        logger.info("Calling deleteStoreFromRegion.");
        String response = null;

        String regionNodeId = getRegionNodeId(regionNumber);

        IDataService dataService = engine.getDataService();

        if (isRegionConfigured(regionNodeId)) {

            StringBuilder output = new StringBuilder();
            try {
                JdbcTemplate template = new JdbcTemplate(dataSource);
                
                template.update(sql.get("deleteStoreFromRegionSql"), 
                    new Object[] {storeId,
                    getRegionNodeId(regionNumber)});                       
                output.append("Deleting store from anf_registration_redirect\n");

                // quote-escaped store id for the SQL sent to the region
                String escapedStoreId = StringUtils.replace(storeId, "'", "''");
                
                // delete from the sym_node_security
                output.append(dataService.sendSQL(regionNodeId, null, null,
                        "sym_node_security", String.format(
                                "delete from sym_node_security where node_id in " +
                                "(select node_id from sym_node where external_id='%s')", escapedStoreId)));
                output.append("\n");

                // delete the sym_node
                output.append(dataService.sendSQL(regionNodeId, null, null,
                        "sym_node", String.format(
                                "delete from sym_node where external_id ='%s'", escapedStoreId)));

                NodeChannel channel = new NodeChannel();
                channel.setNodeId("reload");
                channel.setEnabled(true);

                // delete the store's rows from the store specific tables
                if (storeSpecificTables != null) {
                    // One statement per table, sent to the region node and filtered on id_str_rt;
                    // tables go in array order here, the reverse of the reload order in
                    // assignStoreToRegion.
                    for (String tableName : storeSpecificTables) {
                        output.append(dataService.sendSQL(regionNodeId, null, null, tableName,
                                String.format("delete from %s where id_str_rt='%s'", tableName, escapedStoreId)));
                        output.append("\n");
                    }
                }
            } catch (Exception ex) {
                // passed on, so the transaction takes back the redirect's delete
                throw ex;
            }

            response = output.toString();
        } else {
            response = getUnconfiguredRegionMessage(regionNodeId);
        }

        // Both outcomes are wrapped in pre tags, so line breaks in the output survive when the
        // text is shown as HTML.
        return wrapPreformattedText(response);
    }

    private String wrapPreformattedText(String text) {
        return "<pre>" + text + "</pre>";
    }

    private String getUnconfiguredRegionMessage(String regionNodeId) {
        return String.format("The region %s is currently not configured", regionNodeId);
    }

    /**
     * Turns the number into a node id, e.g. 7 into "rgn07", and hands over to the String overload;
     * a null regionNumber throws NullPointerException on unboxing.
     */
    @Transactional
    @ManagedOperation
    public String assignStoreToRegion(String storeId, Integer regionNumber) {
        logger.info("Calling assignStoreToRegion.");

        String regionNodeId = getRegionNodeId(regionNumber);

        // already wrapped by the overload it calls
        return assignStoreToRegion(storeId, regionNodeId);
    }

    public String assignStoreToRegion(String storeId, String regionNodeId) {
        logger.info("Calling assignStoreToRegion.");
        String response = null;

        IDataService dataService = engine.getDataService();
        IRegistrationService registrationService = engine.getRegistrationService();

        if (isRegionConfigured(regionNodeId)) {

            // Built with only its id, as the target for the SQL events inserted below.
            Node node = new Node(regionNodeId, null, null);

            if (!isStoreAssignedToARegion(storeId)) {

                StringBuilder output = new StringBuilder();
                try {

                    // channel setup
                    NodeChannel channel = new NodeChannel();
                    channel.setNodeId("reload");
                    channel.setMaxBatchSize(3);
                    channel.setEnabled(true);

                    // insert the redirect record on HQ
                    registrationService.saveRegistrationRedirect(storeId, regionNodeId);

                    // quote-escaped store id for the reload condition
                    String escapedStoreId = StringUtils.replace(storeId, "'", "''");

                    if (storeSpecificTables != null) {
                        // Walks the tables from last to first. Each reload is bracketed by two SQL
                        // events on the corp channel, calling pack_symmetric.setValue with 1
                        // before it and with null after it, so every table gets its own pair of
                        // calls around its reload.
                        for (int i = storeSpecificTables.length - 1; i >= 0; i--) {
                            String tableName = storeSpecificTables[i];
                        
                            dataService.insertSqlEvent(node, 
                                    "call pack_symmetric.setValue(1)",
                                    false, -1, "corp");
                        
                            // Limits the reload to rows whose id_str_rt equals the store id, e.g.
                            // store 123 gives id_str_rt='123'; each call's returned text is added
                            // to the output.
                            output.append(dataService.reloadTable(regionNodeId, null, null, tableName,
                                    String.format("id_str_rt='%s'", escapedStoreId)));
                            output.append("\n");
                            
                            dataService.insertSqlEvent(node, 
                                    "call pack_symmetric.setValue(null)",
                                    false, -1, "corp");
                        }

                    }


                } catch (Exception ex) {
                    // The redirect was saved outside this transaction, so it is taken back here and
                    // the failure passed on: the store stays unassigned and no caller counts it.
                    engine.getSqlTemplate().update(sql.get("deleteStoreFromRegionSql"), storeId, regionNodeId);
                    throw ex;
                }

                response = output.toString();
            } else {
                response = String.format("The store, %s, is already assigned to %s", storeId, regionNodeId);
            }
        } else {
            response = getUnconfiguredRegionMessage(regionNodeId);
        }

        return wrapPreformattedText(response);
    }

    /**
     * Each row becomes a UdaStoreData through AnfStoreDataRowMapper, which holds the store id,
     * time zone and flagship value.
     */
    @ManagedOperation
    public List<UdaStoreData> findStoresWithNoRegion() {

        JdbcTemplate template = new JdbcTemplate(dataSource);
        return template.query(sql.get("findStoresWithNoRegion"),
                new AnfStoreDataRowMapper());
    }

    /**
     * The same time zone is bound 21 times, once per placeholder, so the statement under
     * findRegionsForTimeZone must have exactly 21. Rows come back in query order, which decides
     * which region assignNonFlagshipToRegion tries first.
     */
    public List<RegionDef> findRegionsForTimezone(String timezone) {

        JdbcTemplate template = new JdbcTemplate(dataSource);
        return template.query(sql.get("findRegionsForTimeZone"),
                new RegionDefRowMapper(), new Object[]{timezone, timezone, timezone, timezone, timezone, timezone, timezone, timezone, timezone, timezone, timezone,
            timezone, timezone, timezone, timezone, timezone, timezone, timezone, timezone, timezone, timezone});
    }

    /**
     * Binds the id wrapped in percent signs, e.g. "%105%", so the match can fall anywhere inside
     * the compared text.
     */
    public List<RegionDef> findRegionForFlagship(String storeId) {

        JdbcTemplate template = new JdbcTemplate(dataSource);
        return template.query(sql.get("findRegionForFlagship"),
                new RegionDefRowMapper(), new Object[]{"%" + storeId + "%"});
    }

    /**
     * Runs only when runRegionalAssignmentJob allows it; the touches and then the return reason
     * codes follow only when this run placed at least one store.
     */
    @ManagedOperation
    public void assignStoresToRegionJob() {
        logger.info("Calling assignStoresToRegionJob.");
        if (runRegionalAssignmentJob()) {
            int numberOfStoresAssigned = assignStoresToRegion();
            if (numberOfStoresAssigned > 0) {
                logger.info("Number of stores assigned " + numberOfStoresAssigned);
                touchStoreRecordsToSync();
                createReturnReasonCodesForNewStores();
            }
        }
    }
    
    /**
     * Each store from findStoresToTouch gets the reason-code insert in turn.
     */
    @Transactional
    public void createReturnReasonCodesForNewStores() {
        logger.info("Calling createReturnReasonCodesForNewStores.");
        List<String> stores = findStoresToTouch();
        for (String store : stores) {
            logger.info("Creating return reason codes for store  " + store);
            createReturnReasonCodesForNewStore(store);
        }
    }

    /**
     * Binds the store id to both placeholders of the insert; the affected row count is only
     * logged, so zero rows raises nothing.
     */
    public void createReturnReasonCodesForNewStore(String store) {
        logger.info("Calling createReturnReasonCodesForNewStore.");
        JdbcTemplate template = new JdbcTemplate(dataSource);
        int rowsAffected = template.update(sql.get("insertReturnReasonCodesForNewStore"), store, store);
        logger.info("Creating return reason codes for store  " + store + ", rows affected: " + rowsAffected);
    }

    /**
     * For each store from findStoresToTouch it runs the parameter, gift-card SKU and promotion
     * updates, then the PXE parameter insert only when isAJBPXERecordNeeded agrees. An exception
     * from any statement stops the loop for the remaining stores.
     */
    @Transactional
    public void touchStoreRecordsToSync() {
        logger.info("Calling touchStoreRecordsToSync.");
        List<String> stores = findStoresToTouch();
        for (String store : stores) {
            logger.info("Touching records for store  " + store);
            touchParameters(store);
            touchGiftCardSKUs(store, GC_SKUS_TO_TOUCH_PREFIX);
            touchPromotions(store);

            if (isAJBPXERecordNeeded(store))
                insertAJBGiftCardPXEParameter(store);
        }
    }

    /**
     * Binds SUCCESS as the only parameter; StoreRowMapper takes the first column of each row as
     * the store id.
     */
    public List<String> findStoresToTouch() {
        logger.info("Calling findStoresToTouch.");
        JdbcTemplate template = new JdbcTemplate(dataSource);
        return template.query(sql.get("findStoresToTouch"),
                new StoreRowMapper(), new Object[]{MSG_SUCCESS});
    }

    /**
     * Binds the store wrapped in percent signs, e.g. "%105%".
     */
    protected void touchParameters(String store) {
        JdbcTemplate template = new JdbcTemplate(dataSource);
        template.update(sql.get("touchParameters"), "%" + store + "%");
    }
    
    /**
     * Binds the store and the SKU value with a leading percent sign.
     */
    protected void touchGCSKUsIdentityTable(String store, String gcSkus){
         JdbcTemplate template = new JdbcTemplate(dataSource);
         template.update(sql.get("touchIdentityTable"), store, "%" + gcSkus);
    }
    
    protected void touchGCSKUsStoreRetailTable(String store, String gcSkus){
         JdbcTemplate template = new JdbcTemplate(dataSource);
         template.update(sql.get("touchStoreRetail"), store, "%" + gcSkus);
    }
    
    /**
     * Touches the identity table first and then the store retail table, with the same two values.
     */
    protected void touchGiftCardSKUs(String store, String gcSkus){   
        touchGCSKUsIdentityTable(store, gcSkus);
        touchGCSKUsStoreRetailTable(store, gcSkus);
    }

    protected void touchPromotions(String store) {
        JdbcTemplate template = new JdbcTemplate(dataSource);
        template.update(sql.get("touchPromotions"), store);
    } 
    
    /**
     * Takes the first column of the first row; when no row comes back, get(0) throws
     * IndexOutOfBoundsException, which propagates out of touchStoreRecordsToSync.
     */
    protected String getStoreCountry(String storeId) {
        JdbcTemplate template = new JdbcTemplate(dataSource);
        List<String> countryCode = template.query(sql.get("getStoreCountry"), new StoreCountryRowMapper(), storeId);
        return countryCode.get(0);
    }
    
    /**
     * Binds three fixed key values and returns the first column of each row as a country code.
     */
    protected List<String> getNoPXERecordCountryList() {
        JdbcTemplate template = new JdbcTemplate(dataSource);
        return template.query(sql.get("getNoPXERecordCountryList"), new StoreCountryRowMapper(), "Location", "Config", "NoPXERecordCountry");
    }  
    
    /**
     * True only when the store's country is not blank, the list is not empty and the country is
     * absent from it. E.g. with the list [CA], country US gives true and country CA gives false;
     * an empty list gives false for every store.
     */
    protected boolean isAJBPXERecordNeeded(String store) {
        String country = getStoreCountry(store);
        List<String> noPXERecordCountryList = getNoPXERecordCountryList();
        if (!StringUtils.isBlank(country) && !noPXERecordCountryList.isEmpty() && !noPXERecordCountryList.contains(country)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Binds fixed values plus the store id with "-001" appended, e.g. store 105 gives "105-001".
     */
    protected void insertAJBGiftCardPXEParameter(String store) {
        JdbcTemplate template = new JdbcTemplate(dataSource);
        template.update(sql.get("insertAJBGiftCardPXEParameter"), "Location", "Config", "UseAJBGiftCards", "STORE_REG", store + "-001", "ANY", 1, "true");
    }
    
    /**
     * Returns false when the job is disabled. When it is enabled, the job runs if there is no
     * prior run date or once the whole minutes since that date reach the minimum. E.g. last run
     * 10:00:00, now 10:29:59 and minimum 30: the division truncates 29.98 to 29, so the run is
     * skipped; at 10:30:00 it is 30 and the job runs.
     */
    protected boolean runRegionalAssignmentJob() {
       boolean runJob = true;
       
       if (isRegionalAssignmentJobEnabled()) {
           
           // get the last run date from the region assignment log
           JdbcTemplate template = new JdbcTemplate(dataSource);
           Date lastRunDate = template.queryForObject(sql.get("getLastRegionAssignmentRun"), Date.class, MSG_RUN);
           
           if (lastRunDate != null) {
               // determine the number of minutes since the last run date
               Date currentTime = new Date();
               long timeSinceLastRunMinutes = (currentTime.getTime()-lastRunDate.getTime())/(60 * 1000);
           
               if (timeSinceLastRunMinutes < minMinutesBetweenRegionAssignmentRuns) {
                  runJob = false;
               }
           }
       } else {
           runJob = false;
       }
       
       return runJob;
    }
    
    /**
     * Returns how many stores were placed in this run, or 0 when another holder has the lock, in
     * which case nothing is logged. The RUN row is written before any store is tried, even when no
     * store is unassigned, so every locked run restarts the spacing clock in
     * runRegionalAssignmentJob.
     */
    @Transactional
    public int assignStoresToRegion() {
        logger.info("Calling assignStoresToRegion.");
        IClusterService clusterService = engine.getClusterService();
        int numAssigned = 0;
        // The lock must be added to the cluster service (and its sym_lock row exist) before
        // clusterService.lock can take it. This runs once per instance; a failed insert, usually
        // because the row already exists, is ignored.
        initLockTable();
        if (clusterService.lock(ASSIGN_RGN_ACTION)) {
            try {

                Date runDate = new Date();                
                List<UdaStoreData> unassignedStores = findStoresWithNoRegion();
                
                // log the job run
                logRegionAssignmentResult(runDate, MSG_RUN, LEVEL_INFO, "Number of unassigned stores: " +
                                                            unassignedStores.size() + 
                                                            ". Max number of stores that will assigned: " +
                                                            maxStoresToAssignToRegion, null);
                
                boolean assignedStore = false;
                
                // Stores are tried in query order, and only successes count toward the cap: with a
                // cap of 2 and stores A failing, B and C succeeding, the loop stops after C and D
                // is left for a later run.
                for (UdaStoreData store : unassignedStores) {
                    if (isFlagship(store)) { // flagship stores go to their configured region
                        assignedStore = assignFlagshipToRegion(store, runDate);
                    } else {
                        assignedStore = assignNonFlagshipToRegion(store, runDate);
                    }
                    
                    // increment the number of assigned stores
                    if (assignedStore) {
                        numAssigned++;
                    }
                    
                    // prevent number assigned from surpassing the maxStoresToAssignToRegion
                    if (numAssigned >= maxStoresToAssignToRegion) {
                        break;
                    }
                }

            } catch (RuntimeException ex) {
                // Logged here and rethrown; the finally block releases the lock on both the normal
                // and the failing path.
                logger.error(ex, ex);
                throw ex;
            } finally {
                clusterService.unlock(ASSIGN_RGN_ACTION);
            }
        } else {
            logger.info("Skipping assignment of stores to region because the service is locked.");
        }
        return numAssigned;
    }
        
    /**
     * Counts matches for the id wrapped in percent signs; any count above zero makes the store a
     * flagship.
     */
    private boolean isFlagship(UdaStoreData store) {
        // verify that the store is a flagship regardless of what is the udas data value
        JdbcTemplate template = new JdbcTemplate(dataSource);
        return template.queryForObject(sql.get("findFlagshipCount"), Integer.class, "%" + store.getStoreId() + "%") > 0;
    }        
    
    /**
     * Each failure case writes an ERROR log row and returns false without throwing. Otherwise the
     * first region in query order with spare capacity gets the store.
     */
    protected boolean assignNonFlagshipToRegion(UdaStoreData store, Date runDate) {
        boolean assignedStore = false;
        
        if (StringUtils.isBlank(store.getTimeZone())) {
            logRegionAssignmentResult(runDate, MSG_MISSING_TIMEZONE, LEVEL_ERROR, "Store has no timezone assigned: " + store.getStoreId(), null);
        } else {
            
            List<RegionDef> regions = findRegionsForTimezone(store.getTimeZone());            
            if (regions.size() == 0) {
                logRegionAssignmentResult(runDate, MSG_NO_RGN, LEVEL_ERROR, "No region setup for timezone <" +
                        store.getTimeZone() + ">. Unable to assign store " + store.getStoreId(), null);
            } else {
            
                StringBuffer messageBuffer = new StringBuffer();
            
                // go through each of the regions and find one that has an open slot available
                for (RegionDef regionDef : regions) {
                    // E.g. region A with max 10 and 10 assigned goes into the message, and region
                    // B with max 5 and 3 assigned is chosen; a region whose max was NULL maps to 0
                    // and never has room.
                    if (regionDef.getNumAssignedStores() < regionDef.getMaxStores()) {
                        assignedStore = true;
                        // The flag is set before this call; an exception from it leaves the loop
                        // and propagates to assignStoresToRegion.
                        assignStoreToRegion(store.getStoreId(), regionDef.getRegionId());
                        logSuccessfulRegionAssignment(store, runDate, regionDef, null);
                        break;
                    } else {
                        messageBuffer.append(" <Region: ").append(regionDef.getRegionId());
                        messageBuffer.append(" Max Stores: ").append(regionDef.getMaxStores());
                        messageBuffer.append(" Assigned Stores: ").append(regionDef.getNumAssignedStores());
                        messageBuffer.append(">");
                    }
                }
            
                if (!assignedStore) {

                    String msg = "No region available for timezone <" + store.getTimeZone() + ">. Unable to assign store " + store.getStoreId() + ". Region Information: " + messageBuffer.toString();
                    logRegionAssignmentResult(runDate, MSG_NO_RGN, LEVEL_ERROR, msg, null);
                }
            }
            
        }

        return assignedStore;
    }
    
    /**
     * Flagships skip the capacity check: when any region lists the store, the first returned
     * region gets it and the method returns true. More than one match first writes a WARN row
     * listing each region with its flagship ids, and the first region still wins.
     */
    protected boolean assignFlagshipToRegion(UdaStoreData store, Date runDate) {
        boolean assignedStore = false;
        
        List<RegionDef> regions = findRegionForFlagship(store.getStoreId());

        if (regions.size() == 0) {
            logRegionAssignmentResult(runDate, MSG_NO_RGN, LEVEL_ERROR, "No region setup for flagship " + store.getStoreId(), null);
        } else {

            if (regions.size() > 1) {
                
                StringBuffer messageBuffer = new StringBuffer();
                for (RegionDef regionDef : regions) {
                    messageBuffer.append(" Region: ").append(regionDef.getRegionId()); 
                    messageBuffer.append(" Flagship Store Ids: ").append(regionDef.getFlagshipStoreIds()).append(".");
                }
                logRegionAssignmentResult(runDate, MSG_MULTIPLE_FLAGSHIP_REGIONS, LEVEL_WARN,  "Multiple flagship regions for store: " + store.getStoreId(), messageBuffer.toString());
            }
            
            RegionDef regionDef = regions.get(0);
            assignStoreToRegion(store.getStoreId(), regionDef.getRegionId());
            assignedStore = true;
            logSuccessfulRegionAssignment(store, runDate, regionDef, null);
        }
        
        return assignedStore;
    }
    
    /**
     * The region's count was read before this assignment, so adding 1 gives the count after it,
     * e.g. 3 becomes 4. The Flagship label comes from the store's own flag value, not from
     * isFlagship's count, so the two can disagree.
     */
    protected void logSuccessfulRegionAssignment(UdaStoreData store, Date runDate,  RegionDef regionDef, String messageDetail) {
        int numAssigned = regionDef.getNumAssignedStores() + 1;
            String flagship = store.isFlagship() ? "Flagship " : "";
            
            logRegionAssignmentResult(runDate, MSG_SUCCESS, LEVEL_INFO, flagship + "Store " +
                    store.getStoreId() + " assigned to region " + regionDef.getRegionId() +
                    " for timezone " + store.getTimeZone() +
                    ". Region capacity: " + regionDef.getMaxStores() + ". Currently Assigned: " +
                    numAssigned, messageDetail);
    }
    
    /**
     * Levels other than INFO, WARN and ERROR skip the logger but are still inserted. abbreviate
     * cuts the message to 500 and the detail to 1000 characters, ending a cut text with "..."
     * inside the limit, and passes null through.
     */
    protected void logRegionAssignmentResult(Date jobTime, String msgId, String logLevel, String message, String messageDetail) {
        

        if (LEVEL_INFO.equals(logLevel)) {
            logger.info(message);
        } else if (LEVEL_WARN.equals(logLevel)) {
            logger.warn(message);
        } else if (LEVEL_ERROR.equals(logLevel)) {
            logger.error(message);
        }
        
       JdbcTemplate template = new JdbcTemplate(dataSource);        
       template.update(sql.get("insertRegionAssignmentLog"), 
               jobTime, msgId, logLevel, StringUtils.abbreviate(message, 500), StringUtils.abbreviate(messageDetail, 1000));
    }
    
    /**
     * Any count above zero from isRegionConfiguredSql for this node id counts as configured.
     */
    protected boolean isRegionConfigured(String regionNodeId) {
        JdbcTemplate template = new JdbcTemplate(dataSource);
        return template.queryForObject(sql.get("isRegionConfiguredSql"), Integer.class, regionNodeId) > 0;
    }

    /**
     * Any count above zero for the store id means it already has a region, which blocks a second
     * assignment.
     */
    protected boolean isStoreAssignedToARegion(String storeId) {
        JdbcTemplate template = new JdbcTemplate(dataSource);
        return template.queryForObject(sql.get("isStoreAssignedToARegionSql"), Integer.class, storeId) > 0;
    }

    /**
     * Pads with zeros to at least two digits: 3 gives "rgn03", 12 gives "rgn12" and 123 gives
     * "rgn123".
     */
    protected static String getRegionNodeId(int regionNumber) {
        return String.format("rgn%1$02d", regionNumber);
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setSql(Map<String, String> sql) {
        this.sql = sql;
    }

    public void setStoreSpecificTables(String[] storeSpecificTables) {
        this.storeSpecificTables = storeSpecificTables;
    }

    /**
     * Reads by column position (1 store id, 2 time zone, 3 flagship value), so the
     * findStoresWithNoRegion select must keep that order.
     */
    class AnfStoreDataRowMapper implements RowMapper<UdaStoreData> {

        public UdaStoreData mapRow(ResultSet rs, int num) throws SQLException {
            UdaStoreData store = new UdaStoreData();
            store.setStoreId(rs.getString(1));
            store.setTimeZone(rs.getString(2));
            store.setFlagship(rs.getString(3));
            return store;
        }
    }

    /**
     * Reads by position (id, max stores, flagship ids, assigned count); getInt returns 0 for a SQL
     * NULL in either count column.
     */
    class RegionDefRowMapper implements RowMapper<RegionDef> {

        public RegionDef mapRow(ResultSet rs, int num) throws SQLException {
            RegionDef region = new RegionDef();
            region.setRegionId(rs.getString(1));
            region.setMaxStores(rs.getInt(2));
            region.setFlagshipStoreIds(rs.getString(3));
            region.setNumAssignedStores(rs.getInt(4));
            return region;
        }
    }

    /**
     * Returns only the first column, as used by the country lookups.
     */
    class StoreCountryRowMapper implements RowMapper<String> {

        public String mapRow(ResultSet rs, int num) throws SQLException {
            return rs.getString(1);
        }
    }

    /**
     * Returns only the first column, read as a store id.
     */
    class StoreRowMapper implements RowMapper<String> {

        public String mapRow(ResultSet rs, int num) throws SQLException {
            return rs.getString(1);
        }
    }
    
    public void setMaxStoresToAssignToRegion(int maxStoresToAssignToRegion) {
        this.maxStoresToAssignToRegion = maxStoresToAssignToRegion;
    }
    
    /**
     * The flag is set before addLock and the insert, so if addLock throws, later calls on this
     * instance do not retry it.
     */
    protected void initLockTable() {
        if (!lockTableInitialized) {
            lockTableInitialized = true;
            engine.getClusterService().addLock(ASSIGN_RGN_ACTION, "CLUSTER");
            JdbcTemplate template = new JdbcTemplate(dataSource);    
            try {
                template.update("insert into sym_lock (lock_action, lock_type) values(?,?)", new Object[] {ASSIGN_RGN_ACTION, "CLUSTER"});
            } catch (DataAccessException e) {
                // Don't need to do anything.  The row probably already exists
            }          
        }
    }
    
    public boolean isRegionalAssignmentJobEnabled() {
        return regionalAssignmentJobEnabled;
    }

    public void setRegionalAssignmentJobEnabled(boolean regionalAssignmentJobEnabled) {
        this.regionalAssignmentJobEnabled = regionalAssignmentJobEnabled;
    }
    
    public void setMinMinutesBetweenRegionAssignmentRuns(long minMinutesBetweenRegionAssignmentRuns) {
        this.minMinutesBetweenRegionAssignmentRuns = minMinutesBetweenRegionAssignmentRuns;
    }

    /**
     * Prints the current date and time and touches none of the service's state.
     */
    public static void main(String args[]) {
        System.out.println(new Date());
    }
}
