package com.brivatix.stores.symmetric.corp.cache;

import com.brivatix.stores.symmetric.corp.model.TaxAuthorityBean;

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

public class TaxAuthorityCache
{

   /**
     * Logger
     */
   static final Log logger = LogFactory.getLog(TaxAuthorityCache.class);

   /**
    * class members
    */
   private DataSource dataSource;
   int refreshInterval;
   private String taxAuthoritySql;
   private long lastTimeRefreshed = 0;
   private Map<BigDecimal, TaxAuthorityBean> cachedTaxAuthority = new HashMap<BigDecimal, TaxAuthorityBean>();
   private JdbcTemplate jdbcTemplate;

   /**
    * return the TaxAuthorityBean with this taxAuthorityId
    * 
    * @param taxAuthorityId
    * @return
    */
   public TaxAuthorityBean getTaxAuthorityBean(BigDecimal taxAuthorityId)
   {
      logger.debug("taxAuthorityId=" + taxAuthorityId);
      return doGetTaxAuthorityBean(taxAuthorityId);
   }

   /**
    * calls cacheTaxAuthorityId() to determine if it is time to refresh the data
    * from the database.
    * this then looks up the taxAuthority in the back end cachedTaxAuthority Map
    * 
    * @param taxAuthorityId
    * @return
    */
   protected TaxAuthorityBean doGetTaxAuthorityBean(BigDecimal taxAuthorityId)
   {
      TaxAuthorityBean ret = null;

      if (refreshInterval > 0)
      {
         cacheTaxAuthorityId(taxAuthorityId);
         synchronized (cachedTaxAuthority)
         {
            if (cachedTaxAuthority.containsKey(taxAuthorityId))
            {
               ret = cachedTaxAuthority.get(taxAuthorityId);
            }
         }
      }
      else
      {
         ret = getTaxAuthorityBean(getListOfTaxAuthorityBean(taxAuthorityId));
      }

      return ret;
   }

   /**
    * this loads the cache for the taxAuthorityId passed in.
    * this will do nothing if the cache was refreshed recently.
    * 
    * @param taxAuthorityId
    */
   private void cacheTaxAuthorityId(BigDecimal taxAuthorityId)
   {
      long timeRightNow = Calendar.getInstance().getTimeInMillis();
      synchronized (cachedTaxAuthority)
      {
         // Once the interval has passed every id is read again, not only this one.
         if (timeRightNow > (lastTimeRefreshed + refreshInterval))
         {
            cachedTaxAuthority.clear();
            lastTimeRefreshed = timeRightNow;
         }
         if (!cachedTaxAuthority.containsKey(taxAuthorityId))
         {
            setTaxAuthorityCache(taxAuthorityId);
         }
      }
   }

   /**
    * get back the list of taxAuthority bean maps for this taxAuthorityId
    * and refresh the cache with the results.
    * 
    * @param taxAuthorityId
    */
   private void setTaxAuthorityCache(BigDecimal taxAuthorityId)
   {
      try
      {
         TaxAuthorityBean taxAuthority = getTaxAuthorityBean(getListOfTaxAuthorityBean(taxAuthorityId));
         cachedTaxAuthority.put(taxAuthority.getTaxAuthorityId(), taxAuthority);
         logger.debug("cachedTaxAuthority=" + cachedTaxAuthority);
      }
      catch (Throwable e)
      {
         logger.error(e, e);
      }
   }

   /**
    * do the actual query and return a list of the results.
    * 
    * @param taxAuthorityId 
    * @return
    */
   private List<Map<String, Object>> getListOfTaxAuthorityBean(BigDecimal taxAuthorityId)
   {
      if(jdbcTemplate == null)
      {
         jdbcTemplate = new JdbcTemplate(dataSource);
      }
      return(this.jdbcTemplate.queryForList(taxAuthoritySql, new Object[]
      {taxAuthorityId}));
   }

   /**
    * Convert a list into just one tax authority bean. That should be all that 
    * was returned back from the query, but there is no way to be certain.
    * If there was nothing returned from the list then null is returned
    * 
    * @param list
    * @return
    */
   private TaxAuthorityBean getTaxAuthorityBean(List<Map<String, Object>> list)
   {
      List<TaxAuthorityBean> ret = new Vector<TaxAuthorityBean>();

      for (Map<String, Object> map : list)
      {
         TaxAuthorityBean tax = new TaxAuthorityBean();

         tax.setRoundingCode(((BigDecimal) map.get("SC_RND")).intValue());
         tax.setRoundingDigitQuantity((BigDecimal) map.get("QU_DGT_RND"));
         tax.setTaxAuthorityId((BigDecimal) map.get("ID_ATHY_TX"));

         ret.add(tax);
      }

      return (ret.size() > 0 ? ret.get(0) : null);
   }

   /**
    * These are the getters and setters
    */

   public void setRefreshInterval(int refreshIntervalInSeconds)
   {
      this.refreshInterval = refreshIntervalInSeconds * 1000;
   }

   public void setTaxAuthoritySql(String taxAuthoritySql)
   {
      this.taxAuthoritySql = taxAuthoritySql;
   }

   public int getRefreshInterval()
   {
      return (refreshInterval / 1000);
   }

   public String getTaxAuthoritySql()
   {
      return (taxAuthoritySql);
   }

   public Map<BigDecimal, TaxAuthorityBean> getCachedTaxAuthority()
   {
      return cachedTaxAuthority;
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
