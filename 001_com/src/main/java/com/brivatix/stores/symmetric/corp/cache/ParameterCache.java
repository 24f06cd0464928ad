package com.brivatix.stores.symmetric.corp.cache;

import com.brivatix.stores.symmetric.corp.model.ParameterBean;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class ParameterCache
{

    /**
     * Logger
     */
    static final Log logger = LogFactory.getLog(ParameterCache.class);

    /**
     * class members
     */
    private DataSource dataSource;
    /**
     * Expiry is a fixed hour through CACHE_TIMEOUT_MS, whatever this is set to.
     */
    private int refreshInterval; // not used for expiry; CACHE_TIMEOUT_MS applies
    private String parameterSql;
    private long lastTimeRefreshed = 0;
    /**
     * A concurrent map lets the first, unlocked read go ahead without holding the lock.
     */
    private Map<String, ParameterBean> cachedParameters = new ConcurrentHashMap<>();
    private JdbcTemplate jdbcTemplate;
    private static final long CACHE_TIMEOUT_MS = 3600000;  // 60-minutes

    /**
     * return the ParameterBean with this combination
     *
     * @param category
     * @param subCategory
     * @param paramName
     * @return
     */
    public ParameterBean getParameterBean(String category, String subCategory, String paramName)
    {
           logger.debug("category=" + category + ", subCategory=" + subCategory + ", paramName=" + paramName);
           return doGetParameterBean(category, subCategory, paramName);
    }

    /**
     * calls cacheParameter() to determine if it is time to refresh the data
     * from the database.
     * this then looks up the parameter in the back end cachedParameters Map
     *
     * @param category
     * @param subCategory
     * @param paramName
     * @return
     */
    protected ParameterBean doGetParameterBean(String category, String subCategory, String paramName)
    {
        String key = generateCacheKey(category, subCategory, paramName);
        ParameterBean ret = cachedParameters.get(key);

        // If cache entry wasn't found or is timed out
        if (ret == null || isCacheTimedOut()) {
            synchronized (this) {
                // Check again to prevent refreshing multiple times
                ret = cachedParameters.get(key);
                // Checked again inside the lock so threads that were waiting do not repeat the
                // same query.
                if (ret == null || isCacheTimedOut()) {
                    cacheParameter(category, subCategory, paramName);
                    // Still null when the database has no row; that miss is not cached, so every
                    // call for the key queries again.
                    ret = cachedParameters.get(key);
                }
            }
        }

        return ret;
    }

    /**
     * this loads the cache for the category, subCategory and paramName passed in.
     *
     * @param category
     * @param subCategory
     * @param paramName
     */
    private void cacheParameter(String category, String subCategory, String paramName)
    {
        // Once the timeout has passed every key is read again, not only this one.
        if (isCacheTimedOut()) {
            cachedParameters.clear();
            lastTimeRefreshed = Calendar.getInstance().getTimeInMillis();
        }
        List<Map<String, Object>> list = getListOfParameterBean(category, subCategory, paramName);
        ParameterBean paramBean = getParameterBean(list);

        // An empty result leaves the map unchanged.
        if (paramBean != null) {
            // A database exception passes up to the caller, unlike the other caches here, which
            // log it.
            cachedParameters.put(generateCacheKey(category, subCategory, paramName), paramBean);
            logger.debug("cachedParameters=" + cachedParameters);
        }
    }

    /**
     * do the actual query and return a list of the results.
     *
     * @param category 
     * @param subCategory
     * @param paramName
     * @return
     */
    private List<Map<String, Object>> getListOfParameterBean(String category, String subCategory, String paramName)
    {
        if(jdbcTemplate == null)
        {
            jdbcTemplate = new JdbcTemplate(dataSource);
        }
        return(this.jdbcTemplate.queryForList(parameterSql, new Object[]
        {category, subCategory, paramName}));
    }

    /**
     * Convert a list into just one parameter bean.
     *
     * @param list
     * @return bean built from the first row of the list.  Null if the list is empty.
     */
    private ParameterBean getParameterBean(List<Map<String, Object>> list)
    {
        return list.stream().findFirst().map(
                m -> {
                    ParameterBean param = new ParameterBean();
                    param.setCategory(m.get("CATEGORY"));
                    param.setSubCategory(m.get("SUB_CATEGORY"));
                    param.setParamName(m.get("PARAM_NAME"));
                    param.setParamValue(m.get("PARAM_VALUE"));
                    return param;
                }
        ).orElse(null);
    }

    private boolean isCacheTimedOut() {
        return System.currentTimeMillis() - lastTimeRefreshed > CACHE_TIMEOUT_MS;
    }

    private String generateCacheKey(final String category, final String subCategory, final String paramName) {
        // For example "A", "B", "C" gives "A:B:C"; a null part becomes the text "null", and parts
        // that contain ':' can run together into the same key.
        return category + ":" + subCategory + ":" + paramName;
    }

    /**
     * These are the getters and setters
     */

    public void setRefreshInterval(int refreshInterval)
    {
        this.refreshInterval = refreshInterval;
    }

    public void setParameterSql(String parameterSql)
    {
        this.parameterSql = parameterSql;
    }

    public int getRefreshInterval()
    {
        return this.refreshInterval;
    }

    public String getParameterSql()
    {
        return (parameterSql);
    }

    public Map<String, ParameterBean> getCachedParameters()
    {
        return cachedParameters;
    }

    public DataSource getDataSource()
    {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

}
