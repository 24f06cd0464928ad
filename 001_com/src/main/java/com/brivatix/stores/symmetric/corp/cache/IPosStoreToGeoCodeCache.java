/*
 * Maps store ids to geo codes read from the database, reloading the whole table once the refresh
 * interval has passed. Each lookup first runs the expiry check, which may replace every entry with
 * one query, then reads the map; both steps lock on the map, so a lookup never sees a half-loaded
 * table. The data source and SQL must be set before the first lookup, since the JdbcTemplate is
 * built then. Unknown store ids give null.
 */
package com.brivatix.stores.symmetric.corp.cache;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class IPosStoreToGeoCodeCache
{
   /**
    * Logger
    */
   static final Log logger = LogFactory.getLog(IPosStoreToGeoCodeCache.class);

   /**
    * class members
    */
   private DataSource dataSource;
   /**
    * Held in milliseconds but set in seconds. At the default of 0, every lookup at least a
    * millisecond after the last load reloads.
    */
   int refreshInterval;
   private String iposStoreSql;
   private long lastTimeRefreshed = 0;
   private Map<String, String> cachedIposStores = new HashMap<String, String>();
   private JdbcTemplate jdbcTemplate;

   /**
    * return the GeoCode with this id_str_rt
    * 
    * @param id_str_rt
    * @return
    */
   public String getGeoCode(String id_str_rt)
   {
      logger.debug("id_str_rt=" + id_str_rt);
      return doGetGeoCode(id_str_rt);
   }

   protected String doGetGeoCode(String id_str_rt)
   {
      String ret = null;

      // lastTimeRefreshed starts at 0, so the first lookup always loads the table.
      cacheIposStore();
      synchronized (cachedIposStores)
      {
         if (cachedIposStores.containsKey(id_str_rt))
         {
            ret = cachedIposStores.get(id_str_rt);
         }
      }

      return ret;
   }

   /**
    * this reloads the whole store cache.
    * this will do nothing if the cache was refreshed recently.
    */
   private void cacheIposStore()
   {
      long timeRightNow = Calendar.getInstance().getTimeInMillis();
      synchronized (cachedIposStores)
      {
         // With a 300 second interval and a load ending at 1,000,000 ms, the next reload happens
         // on a lookup after 1,300,000 ms.
         if (timeRightNow > (lastTimeRefreshed + refreshInterval))
         {
            setIposStoreCache();
         }
      }
   }

   /**
    * get back the list of all iposStore maps
    * and refresh the cache with the results.
    */
   private void setIposStoreCache()
   {
      try
      {
         if (jdbcTemplate == null)
         {
            jdbcTemplate = new JdbcTemplate(dataSource);
         }
         // The query runs before the clear, so if it throws, the old entries and timestamp stay
         // and the next lookup retries.
         List<Map<String, Object>> listCache = jdbcTemplate.queryForList(iposStoreSql);
         lastTimeRefreshed = Calendar.getInstance().getTimeInMillis();
         cachedIposStores.clear(); 
         for (Map<String, Object> map : listCache)
         {
            // If a store id appears in more than one row, the last row wins.
            cachedIposStores.put((String) map.get("ID_STR_RT"), (String) map.get("ID_CD_GEO"));
         }
         logger.debug("cachedIposStores=" + cachedIposStores);
      }
      catch (Throwable e)
      {
         logger.error(e, e);
      }
   }

   /**
    * These are the getters and setters
    */

   public void setRefreshInterval(int refreshIntervalInSeconds)
   {
      this.refreshInterval = refreshIntervalInSeconds * 1000;
   }

   public void setIposStoreSql(String iposStoreSql)
   {
      this.iposStoreSql = iposStoreSql;
   }

   public int getRefreshInterval()
   {
      return (refreshInterval / 1000);
   }

   public String getIposStoreSql()
   {
      return (iposStoreSql);
   }

   /**
    * Returns the live map; reads through it skip both the lock and the expiry check.
    */
   public Map<String, String> getCachedIposStores()
   {
      return cachedIposStores;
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
