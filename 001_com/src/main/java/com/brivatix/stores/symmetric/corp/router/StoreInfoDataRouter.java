package com.brivatix.stores.symmetric.corp.router;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jumpmind.symmetric.ISymmetricEngine;
import org.jumpmind.symmetric.ext.ISymmetricEngineAware;
import org.jumpmind.symmetric.model.Data;
import org.jumpmind.symmetric.model.DataMetaData;
import org.jumpmind.symmetric.model.Node;
import org.jumpmind.symmetric.model.TriggerRouter;
import org.jumpmind.symmetric.route.AbstractDataRouter;
import org.jumpmind.symmetric.route.SimpleRouterContext;
import org.springframework.jdbc.core.JdbcTemplate;

@SuppressWarnings("deprecation")
public class StoreInfoDataRouter extends AbstractDataRouter implements ISymmetricEngineAware {
    private final static String ANY = "ANY";
    final private static Log log = LogFactory.getLog(StoreInfoDataRouter.class);
    
    private Map<String, String> sql;
    private ISymmetricEngine engine; 

    public StoreInfoDataRouter() {
    }
    
    /**
     * The engine supplies both the dialect used to read column values and the data source used for
     * store lookups, so it must be set before routing.
     */
    public void setSymmetricEngine(ISymmetricEngine engine) {
        this.engine = engine;
    }    

    /**
     * The two routing steps only add to the same set, so the result is their union. Tables other
     * than ANF_DEPLOYMENT_PACKAGE and ANF_PARAMETER get an empty set.
     */
    public Set<String> routeToNodes(SimpleRouterContext context, DataMetaData dataMetaData, Set<Node> nodes, boolean initialLoad, boolean initialLoadSelectUsed, TriggerRouter triggerRouter) {
        Set<String> nodeIds = new HashSet<String>();
        
        routeDeploymentPackages(dataMetaData, nodes, nodeIds);
        routeParameters(dataMetaData, nodes, nodeIds);
        
        log.debug("Routed " + dataMetaData.getData().getTableName() + " to " + nodeIds);
        
        return nodeIds;
    }
    
    /**
     * Implements the PARAM_LEVEL_* logic like this:
     * 
     * <ul>
     * <li>PARAM_LEVEL_ID=STORE -> the store whose external id is equal to PARAM_LEVEL_VALUE
     * <li>PARAM_LEVEL_ID=COUNTRY -> all stores in the country
     * <li>PARAM_LEVEL_ID=COUNTRY_STATE -> all stores in the countryState
     * <li>any other PARAM_LEVEL_ID -> all stores
     * </ul>
     *  
     * Except for the STORE level, the brand id constraint is also respected.
     * 
     * <ul>
     * <li>BRAND=ANY -> all stores
     * <li>any other BRAND -> only the stores of that brand
     * </ul>
     */
    protected void routeParameters(DataMetaData dataMetaData, Set<Node> nodes, Set<String> nodeIds) {
        Data data = dataMetaData.getData();
        if (data.getTableName().equalsIgnoreCase("ANF_PARAMETER")) {
            Map<String, String> columnValues = getDataMap(dataMetaData,  engine.getSymmetricDialect()); 
            // Routes on the new column values and then on the OLD_ ones. This way stores that
            // matched the row before a change and stores that match it after are both included.
            routeParametersUsing("", columnValues, nodes, nodeIds);
            routeParametersUsing("OLD_", columnValues, nodes, nodeIds);
        }
    }

    protected void routeParametersUsing(String columnPrefix, Map<String, String> columnValues, Set<Node> nodes,    Set<String> nodeIds) {
        String levelId = columnValues.get(columnPrefix + "PARAM_LEVEL_ID");
        String levelValue = columnValues.get(columnPrefix + "PARAM_LEVEL_VALUE");
        String brandId = columnValues.get(columnPrefix + "BRAND");
        // A row missing any of the level id, level value or brand under this prefix routes
        // nowhere. For example, the OLD_ columns may be absent.
        if (levelId != null && levelValue != null && brandId != null) {
            Set<String> storesForBrand = null;
            // The brand filter is resolved before the level is looked at. With BRAND=ANY, every
            // node passed in counts as matching the brand.
            if (!brandId.equals(ANY)) {
                storesForBrand = getStoresForBrands
                    (new String[] {brandId});
            } else {
                storesForBrand = toExternalIds(nodes);
            }
            
            // The STORE level matches on external id alone and never checks storesForBrand.
            if ("STORE".equals(levelId)) {
                for (Node node : nodes) {
                    if (node.getExternalId().equals(levelValue)) {
                        nodeIds.add(node.getNodeId());
                    }
                }
            } else if ("COUNTRY".equals(levelId)) {                            
                Set<String> stores = getStoresForCountry(levelValue);
                for (Node node : nodes) {
                    // A store must be in the country and also in the brand's store set.
                    if (stores.contains(node.getExternalId()) && storesForBrand.contains(node.getExternalId())) {
                        nodeIds.add(node.getNodeId());
                    }
                }
            } else if ("COUNTRY_STATE".equals(levelId)) {
                Set<String> stores = getStoresForCountryState(levelValue);
                for (Node node : nodes) {
                    if (stores.contains(node.getExternalId()) && storesForBrand.contains(node.getExternalId())) {
                        nodeIds.add(node.getNodeId());
                    }
                }
            } else { // anything else is treated like ALL
                for (Node node : nodes) {
                    if (storesForBrand.contains(node.getExternalId())) {
                        nodeIds.add(node.getNodeId());
                    }
                }
            }
        }        
    }


    /**
     * Implements the Deployment Package routing logic like this:
     * 
     * <p>
     * A deployment package's allowed brand list tells what brands it applies to.
     * 
     * <p>
     * The rule is:
     * 
     * <ul>
     * <li>ALLOWED_BRAND_LIST='ANY' -> all stores
     * <li>ALLOWED_BRAND_LIST='nl,nf' -> all the stores for nl and nf
     * </ul>
     */
    protected void routeDeploymentPackages(DataMetaData dataMetaData, Set<Node> nodes, Set<String> nodeIds) {
        Data data = dataMetaData.getData();
        if (data.getTableName().equalsIgnoreCase("ANF_DEPLOYMENT_PACKAGE")) {
            Map<String, String> columnValues = getDataMap(dataMetaData,  engine.getSymmetricDialect()); 
            // New values first, then OLD_ values, so a change to the brand list still reaches
            // stores that were previously allowed.
            routeDeploymentPackagesUsing("", columnValues, nodes, nodeIds);
            routeDeploymentPackagesUsing("OLD_", columnValues, nodes, nodeIds);
        }
    }

    protected void routeDeploymentPackagesUsing(String columnPrefix, Map<String, String> columnValues, Set<Node> nodes,
            Set<String> nodeIds) {
        String brands = columnValues.get(columnPrefix + "ALLOWED_BRAND_LIST");
        // A row with no allowed brand list under this prefix adds no nodes.
        if (brands != null) {
            if (brands.equals(ANY)) {
                nodeIds = toNodeIds(nodes, nodeIds);
            } else {                            
                // The list is split on bare commas with no trimming. For example, "nl,nf" queries
                // nl and nf, but "nl, nf" queries " nf" with its leading space.
                String[] brandIds = brands.split(",");
                Set<String> stores = getStoresForBrands(brandIds);
                for (Node node : nodes) {
                    if (stores.contains(node.getExternalId())) {
                        nodeIds.add(node.getNodeId());
                    }
                }
            }
        }
    }

    /**
     * This method accepts an array of brand ids and returns the set of external ids
     * of stores that map to those brands.
     */
    protected Set<String> getStoresForBrands(String[] brands) {
        // Returns store external ids, not node ids. Callers compare them against
        // Node.getExternalId().
        Set<String> stores = new HashSet<String>();
        DataSource ds = engine.getDatabasePlatform().getDataSource();
        for (String id : brands) {
            // One query is run per brand and the results are merged into a set, so a store listed
            // under several brands appears once. The "selectStoresForBrand" statement must be
            // present in the map given to setSql.
            stores.addAll(new JdbcTemplate(ds).queryForList(sql.get("selectStoresForBrand"), new Object[] {id}, String.class));
        }        
        return stores;
    }
    
    /*
     * This method returns the set of stores for the given country.
     */
    protected Set<String> getStoresForCountry(String country) {
        Set<String> stores = new HashSet<String>();
        DataSource ds = engine.getDatabasePlatform().getDataSource();
        // Needs a "selectStoresForCountry" entry in the sql map. The query must return one
        // external id per row.
        stores.addAll(new JdbcTemplate(ds).queryForList(sql.get("selectStoresForCountry"), new Object[] {country}, String.class));
       return stores;
    }
    
    /**
     * Same as getStoresForCountry but for a country_state.
     */
    protected Set<String> getStoresForCountryState(String countryState) {
        Set<String> stores = new HashSet<String>();
        DataSource ds = engine.getDatabasePlatform().getDataSource();
        // Needs a "selectStoresForCountryState" entry in the sql map.
        stores.addAll(new JdbcTemplate(ds).queryForList(sql.get("selectStoresForCountryState"), new Object[] {countryState}, String.class));
        return stores;
    }    

    /**
     * The map supplies the SQL text by key, and the store lookups need it set before routing.
     */
    public void setSql(Map<String, String> sql) {
        this.sql = sql;
    }

}
