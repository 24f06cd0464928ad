/*
 * Turns a timestamp column into text with milliseconds padded to six digits and a numeric offset
 * appended. The value is cut to 23 characters and parsed with either of two patterns. The offset
 * comes from the row's TIMEZONE_OFFSET column when the table has one; otherwise it is looked up in
 * the injected TimeZoneCache by the row's ID_STR_RT value. Tables without ID_STR_RT get "-0000".
 * The cache must be set before rows without TIMEZONE_OFFSET are formatted.
 */
package com.brivatix.stores.symmetric.corp.format;

import com.brivatix.stores.symmetric.corp.TemplatedPublisherFilter;
import com.brivatix.stores.symmetric.corp.cache.TimeZoneCache;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jumpmind.db.model.Table;

public class PeoplesoftTimestampFormat implements TemplatedPublisherFilter.IFormat {

	static final Log logger = LogFactory
			.getLog(PeoplesoftTimestampFormat.class);

	static final String[] TO_DATE = { "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss.SSSSSS" };

	static final String TO_PEOPLESOFT = "yyyy-MM-dd'T'HH:mm:ss.SSS'000'";
	static final FastDateFormat DATETIME_FORMATTER = FastDateFormat.getInstance(TO_PEOPLESOFT);
	static final FastDateFormat TZ_FORMATTER = FastDateFormat.getInstance("Z");
	
	private TimeZoneCache timeZoneCache;
	
	@Override
	public String format(Table table, String[] allData, String data)
			throws ParseException {
		if (!StringUtils.isBlank(data)) {
				// Keeps "yyyy-MM-dd HH:mm:ss.SSS", so "2013-05-07 10:22:31.123456" becomes
				// "2013-05-07 10:22:31.123".
				if (StringUtils.length(data) > 23) {
					logger.info("truncating peoplesoft time before="+data);					
					data = StringUtils.substring(data, 0, 23);
					logger.info("truncating peoplesoft time after="+data);
				}
			
				// Text matching neither pattern throws ParseException out of format.
				Date date = DateUtils.parseDate(data, TO_DATE);
			
				String storeId = null;
				String offset = "-0000";
				int column = table.getColumnIndex("ID_STR_RT");
				if (column >= 0) {
					storeId = allData[column];
					if (table.getColumnIndex("TIMEZONE_OFFSET") >= 0) {
						offset = TimeZoneCache.sanitizeOffsetForPeoplesoft(allData[table.getColumnIndex("TIMEZONE_OFFSET")]);
					} else {
						offset = timeZoneCache.lookupTimeZoneOffSet(storeId);
					}
				}
	            
				// Only an offset from one of the two lookups can be null here, which stops this
				// row with IllegalStateException naming the store.
				if (offset == null) {
					throw new IllegalStateException(String
						.format(
							"Could not find a timezone offset for the store please check sym_node where external_id='%s'",
							storeId));
				}
	            
			// The offset is appended as text and the clock time is not shifted: a parsed
			// 10:22:31.123 with "-0500" gives "2013-05-07T10:22:31.123000-0500".
			return DATETIME_FORMATTER.format(date) + offset;
		}
		// Null, empty or whitespace-only values are returned as they came in.
		return data;
	}

	public void setTimeZoneCache(TimeZoneCache timeZoneCache) {
	    this.timeZoneCache = timeZoneCache;
	}

	
}
