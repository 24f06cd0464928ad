/*
 * Cuts a date-time column value down to its date part for the templated publisher. The table and
 * the rest of the row are ignored, and the shown code neither parses nor validates the value.
 */
package com.brivatix.stores.symmetric.corp.format;

import com.brivatix.stores.symmetric.corp.TemplatedPublisherFilter;

import java.text.ParseException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jumpmind.db.model.Table;

public class DateFormat implements TemplatedPublisherFilter.IFormat {

  static final Log logger = LogFactory.getLog(DateFormat.class);
  
  static final String[] TO_DATE = { "yyyy-MM-dd HH:mm:ss" };
  
  /**
   * Date-only pattern, whose output has the same ten-character shape that format keeps by
   * truncation.
   */
  static final String TO_PEOPLESOFT = "yyyy-MM-dd";
  static final FastDateFormat FORMATTER = FastDateFormat.getInstance(TO_PEOPLESOFT);
  
  @Override
  public String format(Table table, String[] allData, String data) throws ParseException {
    // Returns the first ten characters, e.g. "2013-05-07 10:22:31" gives "2013-05-07"; null and
    // shorter input are passed through as they are.
    return StringUtils.left(data, 10);
  }
}
