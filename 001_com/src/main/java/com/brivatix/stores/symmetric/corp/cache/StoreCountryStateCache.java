package com.brivatix.stores.symmetric.corp.cache;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * This is a caching Hash Map that stores the country and state based on the
 * store ID. <br/>
 * <br/>
 * If the cache hasn't been refreshed, <br/>
 * in the last 10 minutes, it will be refreshed as soon as any values are used
 * out of the map.<br/>
 * <br/>
 * To add items to the cache, there is a special method
 * addStoreCountryState() that will add a single object to the cache.
 *
 */
public class StoreCountryStateCache extends HashMap<String, StoreCountryStateCache.StoreCountryState>
{

    private static final long serialVersionUID = 1L;

    private DataSource dataSource;
    private String selectCacheSql;
    private long lastCacheRefreshTimeMs = 0;
    private static final long CACHE_TIMEOUT_MS = 10 * 60 * 1000;

    public long getLastCacheRefreshTimeMs()
    {
        return lastCacheRefreshTimeMs;
    }

    public void setSelectCacheSql(String selectCacheSql)
    {
        this.selectCacheSql = selectCacheSql;
    }

    public void setDataSource(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    @Override
    public StoreCountryState get(Object key)
    {
        if (isCacheTimedOut())
        {
            // Double-checked under the lock, so only one thread reloads while the others wait and
            // then skip the reload.
            synchronized (this)
            {
                if (isCacheTimedOut())
                {
                    JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
                    List<StoreCountryState> allStores = jdbcTemplate.query(selectCacheSql,
                            new RowMapper<StoreCountryState>()
                            {
                                @Override
                                public StoreCountryState mapRow(ResultSet rs, int rowNum) throws SQLException
                                {
                                    return new StoreCountryState(rs.getString("country"), rs.getString("state"),
                                            rs.getString("store"));
                                }
                            });

                    // Entries are added or overwritten but never removed, so stores missing from
                    // the query stay until they are overwritten.
                    for (StoreCountryState storeCountryState : allStores)
                    {
                        put(storeCountryState.getStoreId(), storeCountryState);
                    }
                    // Set only after a successful load; if the query throws, the next get tries
                    // again.
                    lastCacheRefreshTimeMs = System.currentTimeMillis();
                }
            }
        }
        // Read under the lock, so it never runs while another thread is putting entries in.
        synchronized (this)
        {
            return super.get(key);
        }
    }

    /**
     * use this method to add a new entry into the cache without refreshing
     * the cache from the database; this also restarts the timeout period
     * 
     * @param storeId
     * @param countryCode
     * @param stateCode
     */
    public synchronized void addStoreCountryState(String storeId, String countryCode, String stateCode)
    {
        // This pushes back the next database refresh by another ten minutes.
        lastCacheRefreshTimeMs = System.currentTimeMillis();
        put(storeId, new StoreCountryState(countryCode, stateCode, storeId));
    }

    /**
     * returns true if we have timed out since the last time we refreshed the
     * cache.
     * 
     * @return true if more than CACHE_TIMEOUT_MS Milliseconds have passed since
     *         the last time the cache was refreshed
     */
    private final boolean isCacheTimedOut()
    {
        return (System.currentTimeMillis() - lastCacheRefreshTimeMs) > CACHE_TIMEOUT_MS;
    }


    /**
     * object that holds the country and state for the store id
     */
    public class StoreCountryState implements Serializable {
        private static final long serialVersionUID = 1L;
        String storeId;
        String country;
        String state;

        public StoreCountryState(String country, String state, String storeId) {
            this.country = country;
            this.state = state;
            this.storeId = storeId;
        }

        public String getStoreId() {
            return storeId;
        }

        public String getCountry() {
            return country;
        }

        public String getState() {
            return state;
        }
    }
}
