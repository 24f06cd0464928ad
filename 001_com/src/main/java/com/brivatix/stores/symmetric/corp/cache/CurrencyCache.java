package com.brivatix.stores.symmetric.corp.cache;

import com.brivatix.stores.symmetric.corp.model.CurrencyBean;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Caches currency rows by currency id for refreshInterval milliseconds; with an interval of zero
 * or less every lookup goes to the database.
 */
public class CurrencyCache
{

   /**
     * Logger
     */
   static final Log logger = LogFactory.getLog(CurrencyCache.class);

   /**
    * class members
    */
   private DataSource dataSource;
   int refreshInterval;
   private String currencySql;
   private String currencySqlForCurrencyCode; // alternate lookup by currency code, not cached
   private long lastTimeRefreshed = 0;
   /**
    * Guarded by synchronizing on this map itself, so the refresh check and the read each happen
    * under the same lock.
    */
   private Map<BigDecimal, CurrencyBean> cachedCurrency = new HashMap<>();
   private JdbcTemplate jdbcTemplate;

   /**
    * return the CurrencyBean with this currencyId
    * 
    * @param currencyId
    * @return
    */
   public CurrencyBean getCurrencyBean(BigDecimal currencyId)
   {
      logger.debug("currencyId=" + currencyId);
      return doGetCurrencyBean(currencyId);
   }
   
   /**
    * return the CurrencyBean with this currencyCode
    * 
    * @param isoCurrencyCode
    * @return
    */
   public CurrencyBean getCurrencyBeanForCurrencyCode(String isoCurrencyCode)
   {
      logger.debug("currencyCode=" + isoCurrencyCode);
      return doGetCurrencyBeanForCurrencyCode(isoCurrencyCode);
   }

   /**
    * calls cacheCurrencyId() to determine if it is time to refresh the data
    * from the database.
    * this then looks up the currency in the back end cachedCurrency Map
    * 
    * @param currencyId
    * @return
    */
   protected CurrencyBean doGetCurrencyBean(BigDecimal currencyId)
   {
      CurrencyBean ret = null;

      // A refresh interval of zero or negative turns the cache off and queries the database on
      // every call.
      if (refreshInterval > 0)
      {
         // An id not yet in the map is loaded at once; loaded ids are reloaded once the interval
         // has passed.
         cacheCurrencyId(currencyId);
         synchronized (cachedCurrency)
         {
            // Returns null only when the database has no row for the id.
            if (cachedCurrency.containsKey(currencyId))
            {
               ret = cachedCurrency.get(currencyId);
            }
         }
      }
      else
      {
         ret = getCurrencyBean(getListOfCurrencyBean(currencyId));
      }

      return ret;
   }
   
   /**
    * looks up the currency for this currency code directly in the database,
    * without using the cache.
    * 
    * @param currencyCode
    * @return
    */
   protected CurrencyBean doGetCurrencyBeanForCurrencyCode(String currencyCode)
   {
      // Returns null when the query yields no rows.
      return getCurrencyBean(getListOfCurrencyBeanForCurrencyCode(currencyCode));
   }

   /**
    * this loads the cache for the currencyId passed in.
    * this will do nothing if the cache was refreshed recently.
    * 
    * @param currencyId
    */
   private void cacheCurrencyId(BigDecimal currencyId)
   {
      long timeRightNow = Calendar.getInstance().getTimeInMillis();
      synchronized (cachedCurrency)
      {
         // With a 60 second interval started at 1,000,000 ms, every id is read again after
         // 1,060,000 ms, not only the one asked for then.
         if (timeRightNow > (lastTimeRefreshed + refreshInterval))
         {
            cachedCurrency.clear();
            lastTimeRefreshed = timeRightNow;
         }
         if (!cachedCurrency.containsKey(currencyId))
         {
            setCurrencyCache(currencyId);
         }
      }
   }

   /**
    * get back the list of currency bean maps for this currencyId
    * and refresh the cache with the results.
    * 
    * @param currencyId
    */
   private void setCurrencyCache(BigDecimal currencyId)
   {
      try
      {
         // An empty result gives null, and the put then throws; the catch below logs it and leaves
         // the cache as it was.
         CurrencyBean currencyBean = getCurrencyBean(getListOfCurrencyBean(currencyId));
         cachedCurrency.put(currencyBean.getCurrencyId(), currencyBean);
         logger.debug("cachedCurrency=" + cachedCurrency);
      }
      catch (Throwable e)
      {
         logger.error(e, e);
      }
   }

   /**
    * do the actual query and return a list of the results.
    * 
    * @param currencyId 
    * @return
    */
   private List<Map<String, Object>> getListOfCurrencyBean(BigDecimal currencyId)
   {
      // Created lazily, so setDataSource must be called before the first query.
      if(jdbcTemplate == null)
      {
         jdbcTemplate = new JdbcTemplate(dataSource);
      }
      return(this.jdbcTemplate.queryForList(currencySql, new Object[]
      {currencyId}));
   }
   
   /**
    * do the actual query and return a list of the results.
    * 
    * @param isoCurrencyCode 
    * @return
    */
   private List<Map<String, Object>> getListOfCurrencyBeanForCurrencyCode(String isoCurrencyCode)
   {
      if(jdbcTemplate == null)
      {
         jdbcTemplate = new JdbcTemplate(dataSource);
      }
      return(this.jdbcTemplate.queryForList(currencySqlForCurrencyCode, new Object[]
      {isoCurrencyCode}));
   }


   /**
    * Convert a list into just one currency bean. That should be all that 
    * was returned back from the query, but there is no way to be certain.
    * If there was nothing returned from the list then null is returned
    * 
    * @param list
    * @return
    */
   private CurrencyBean getCurrencyBean(List<Map<String, Object>> list)
   {
      List<CurrencyBean> ret = new Vector<CurrencyBean>();

      // Only the first row is kept; any further rows are built and thrown away.
      for (Map<String, Object> map : list)
      {
         CurrencyBean currency = new CurrencyBean();

         currency.setCurrencyId((BigDecimal) map.get("ID_CNY_ICD"));
         // Throws if QU_CNY_SCLE is null, because of the unboxing in intValue.
         currency.setCurrencyScale(((BigDecimal) map.get("QU_CNY_SCLE")).intValue());
         currency.setIsoCurrencyCode((String) map.get("CD_CNY_ISO"));
         currency.setIsoCurrencyNum((String) map.get("NUM_CNY_ISO"));
         
         ret.add(currency);
      }

      return (ret.size() > 0 ? ret.get(0) : null);
   }

   /**
    * These are the getters and setters
    */

   public void setRefreshInterval(int refreshIntervalInSeconds)
   {
      // Stored in milliseconds; for example 30 seconds becomes 30000.
      this.refreshInterval = refreshIntervalInSeconds * 1000;
   }

   public void setCurrencySql(String currencySql)
   {
      this.currencySql = currencySql;
   }
   
   public void setCurrencySqlForCurrencyCode(String currencySqlForCurrencyCode)
   {
      this.currencySqlForCurrencyCode = currencySqlForCurrencyCode;
   }

   public int getRefreshInterval()
   {
      return (refreshInterval / 1000);
   }

   public String getCurrencySql()
   {
      return (currencySql);
   }

   public Map<BigDecimal, CurrencyBean> getCachedCurrency()
   {
      // Returns the live map; callers reading it should lock on it.
      return cachedCurrency;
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
