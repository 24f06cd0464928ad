package com.brivatix.stores.symmetric.corp.cache;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a store id to a whole-hour offset; it is rebuilt when a store is missing or on the first
 * lookup on a new day of the year.
 */
public class TimeZoneCache {
    final Log logger = LogFactory.getLog(getClass());

	protected Map<String, String> TIMEZONE_CACHE = new HashMap<String, String>();
	protected Calendar lastBuildDate = null;
    protected String timeZoneLookupSql;
    protected DataSource dataSource;

	/**
	 * This method takes the store ID and returns the GMT offset.  It also
	 * rebuilds the cache on the first time thru the method for the day,
	 * or when the store is not in the cache.
	 * @param storeId
	 * @return the GMT offset for the requested store.  If the store cannot be found
	 * the method returns null; 
	 */
	public synchronized String lookupTimeZoneOffSet(String storeId)
	{
		// A store missing from the cache forces a full reload every time, so an unknown id queries
		// the database on each call.
		if(!TIMEZONE_CACHE.containsKey(storeId) ||
		    lastBuildDate == null ||
		    (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != lastBuildDate.get(Calendar.DAY_OF_YEAR)))
		{
			TIMEZONE_CACHE.clear();
			logger.info("Building the timezone cache");
			JdbcTemplate template = new JdbcTemplate(dataSource);
			template.query(timeZoneLookupSql,
	    		    new RowMapper<Object>()
		    	    {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException
						{
							// Column 2 holds the time zone name and column 1 the store id; blank
							// names are skipped.
							String offset = getTimeZoneOffset(rs.getString(2));
							if(offset != null)
							{
								TIMEZONE_CACHE.put(rs.getString(1), offset);
							}
							return(null);
						}
					});
			// Set after the reload, so a query that throws leaves the cache empty and the date
			// unchanged.
			lastBuildDate = Calendar.getInstance();
		}
		return(sanitizeOffsetForPeoplesoft(TIMEZONE_CACHE.get(storeId)));
	}

	protected String getTimeZoneOffset(String timezoneName) {
			String retVal = null;
			if (StringUtils.isNotBlank(timezoneName))
			{
					TimeZone timezone = TimeZone.getTimeZone(timezoneName);
					// The raw offset ignores daylight saving time.
					Integer offset = timezone.getRawOffset();
					// Integer division drops the minutes; for example an offset of +5:30 becomes
					// 5, formatted as "+05:00".
					Integer hours = offset / 1000 / 60 / 60;
					DecimalFormat format = new DecimalFormat("+00.00;-00.00");
					String value = format.format(hours);
					retVal = value.replace(".", ":");
			}
			return retVal;
	}
	
	/**
	 * Removes any : from the time zone offset, as Peoplesoft
	 * requires the offset condensed down.
	 * @param offset
	 * @return
	 */
	public static String sanitizeOffsetForPeoplesoft(String offset) 
	{
			
			if(!StringUtils.isBlank(offset) && offset.indexOf(":") >= 0)
			{
					// For example "+05:00" becomes "+0500", and null or blank input is returned
					// unchanged.
					offset = offset.replace(":", "");
			}
			return offset;
	}
	
	/**
	 * This allows a time zone offset to be added to the cache
	 */
	public synchronized void addTimeZone(String storeId, String timeZoneOffset)
	{
		// Synchronized like the lookup method; it resets the day, so no rebuild happens today.
		lastBuildDate = Calendar.getInstance();
		TIMEZONE_CACHE.put(storeId, timeZoneOffset);
	}

    public void setDataSource(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public void setTimeZoneLookupSql(String timeZoneLookupSql)
    {
        this.timeZoneLookupSql = timeZoneLookupSql;
    }
}
