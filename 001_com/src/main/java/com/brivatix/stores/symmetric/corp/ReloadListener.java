/*
 * Hooks into reloads for the corp node group: it seeds a staging row for the reloaded node's
 * store, then queues follow-up SQL for that node. beforeReload inserts a staging row keyed by the
 * node's external id only when the select finds none. afterReload branches on the target node. For
 * a region node it queues the drop statement and then the create statement, seeded just past the
 * store's highest id. For a till with a nine-character node id it queues an update carrying a
 * transaction number read from the region data. All SQL text comes from setters, and the data
 * source and engine must be injected before either callback runs.
 */
package com.brivatix.stores.symmetric.corp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jumpmind.db.sql.ISqlTransaction;
import org.jumpmind.symmetric.ISymmetricEngine;
import org.jumpmind.symmetric.ext.INodeGroupExtensionPoint;
import org.jumpmind.symmetric.ext.ISymmetricEngineAware;
import org.jumpmind.symmetric.load.IReloadListener;
import org.jumpmind.symmetric.model.Node;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class ReloadListener implements IReloadListener, INodeGroupExtensionPoint, ISymmetricEngineAware {

    static final Log logger = LogFactory.getLog(ReloadListener.class);

    DataSource dataSource;

    /**
     * Run with the store's external id as its only parameter and read as one Integer; afterReload
     * adds one to it to get the start id.
     */
    String selectMaxAlertIdIdSql;

    String dropSequenceSql;

    /**
     * Its %BEGIN_ID% token is replaced by plain text substitution with the start id, not bound as
     * a parameter.
     */
    String createSequenceSql;

    String selectStagingIdlStoreSql;

    String insertStagingIdlStoreSql;
    
    /**
     * Its %region.ai_trn% token is replaced textually with the till's transaction number before
     * the statement is queued.
     */
    private String updateStatementToRunOnWorkstationSql = null;
    
    /**
     * Run with the named parameters ID_STR_RT and ID_WS, and read as a single Integer.
     */
    private String selectTransactionNumberFromRegionSql = null;

    /**
     * Set through ISymmetricEngineAware; afterReload needs its data service to queue SQL events,
     * so it must be set before any reload completes.
     */
    ISymmetricEngine engine;
    
    public void setSymmetricEngine(ISymmetricEngine engine) {
    	this.engine = engine;
    }

    public void afterReload(ISqlTransaction transaction, Node node,
            long loadId) {
        String storeId = null;
        if (node.getNodeGroupId().equals("region")) {
            JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
            storeId = node.getExternalId();
            // The max id is looked up by external id, and the sequence restarts one past it: a max
            // of 120 gives a %BEGIN_ID% of 121.
            int startId = jdbcTemplate.queryForObject(selectMaxAlertIdIdSql,
                    Integer.class, storeId) + 1;
            // The drop is queued before the create in the reload's own transaction, so the node
            // receives and runs them in that order.
            engine.getDataService().insertSqlEvent(transaction, node,
                    dropSequenceSql, true, -1, "reload");
            engine.getDataService().insertSqlEvent(
                    transaction,
                    node,
                    createSequenceSql.replace("%BEGIN_ID%",
                            Integer.toString(startId)), true, -1, "reload");
        } else if (!StringUtils.isBlank(node.getNodeId()) && node.getNodeId().length() == 9 && node.getNodeGroupId().equals("till") ) {
        	 // Only nine-character till ids are handled, because the substrings below assume that
        	 // fixed layout.
        	 try {
	             Map<String,Object> params = new HashMap<String,Object>(2);
	             // For a node id of "12345-001", ID_STR_RT is "12345" and ID_WS is "001"; the
	             // character at index 5 is skipped.
	             params.put("ID_STR_RT", node.getNodeId().substring(0,5));
	             params.put("ID_WS", node.getNodeId().substring(6, 9));
	             NamedParameterJdbcTemplate template = new NamedParameterJdbcTemplate(dataSource);
	             int transactionNumber = template.queryForObject(selectTransactionNumberFromRegionSql, params, Integer.class);
	             engine.getDataService().insertSqlEvent(
	                  transaction,
	                  node,
	                  StringUtils.replace(updateStatementToRunOnWorkstationSql, "%region.ai_trn%", Integer.toString(transactionNumber)), true, -1, "listener");
	         } catch (IncorrectResultSizeDataAccessException ex) {
	        	 // Thrown when the query returns no row or several; the update is then not queued
	        	 // and the reload carries on.
	        	 logger.info("Could not calculate the max ai_trn for " + node.getNodeId());
	         }
        }
    }

    public void beforeReload(ISqlTransaction transaction, Node node,
            long loadId) {

        String storeId = node.getExternalId();

        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        // The store's external id is the only parameter, so the lookup is per store.
        List<String> results = jdbcTemplate.queryForList(
                selectStagingIdlStoreSql, String.class, storeId);
        // Inserting only on an empty result keeps repeated reloads of one store from adding
        // duplicate staging rows.
        if (CollectionUtils.isEmpty(results)) {
            jdbcTemplate.update(insertStagingIdlStoreSql, storeId);
        }
    }

    /**
     * Limits both reload callbacks to nodes in the corp group.
     */
    public String[] getNodeGroupIdsToApplyTo() {
        return new String[] { "corp" };
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setSelectMaxAlertIdIdSql(String selectMaxAlertIdIdSql) {
        this.selectMaxAlertIdIdSql = selectMaxAlertIdIdSql;
    }

    public void setDropSequenceSql(String dropSequenceSql) {
        this.dropSequenceSql = dropSequenceSql;
    }

    public void setCreateSequenceSql(String createSequenceSql) {
        this.createSequenceSql = createSequenceSql;
    }

	public void setSelectTransactionNumberFromRegionSql(
			String selectTransactionNumberFromRegionSql) {
		this.selectTransactionNumberFromRegionSql = selectTransactionNumberFromRegionSql;
	}

	public void setUpdateStatementToRunOnWorkstationSql(
			String updateStatementToRunOnWorkstationSql) {
		this.updateStatementToRunOnWorkstationSql = updateStatementToRunOnWorkstationSql;
	}

	public void setSelectStagingIdlStoreSql(String selectStagingIdlStoreSql) {
		this.selectStagingIdlStoreSql = selectStagingIdlStoreSql;
	}

	public void setInsertStagingIdlStoreSql(String insertStagingIdlStoreSql) {
		this.insertStagingIdlStoreSql = insertStagingIdlStoreSql;
	}

}
