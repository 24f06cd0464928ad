/*
 * Rewrites a store id for the templated publisher. When the old-format flag is set, the first
 * character is read as a brand digit and mapped to a brand letter, and the rest is reparsed as a
 * number; otherwise the id passes through untouched. The flag defaults to false and is set only
 * through its setter, which must run before format for the mapping to apply.
 */
package com.brivatix.stores.symmetric.corp.format;

import com.brivatix.stores.symmetric.corp.TemplatedPublisherFilter;

import java.text.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jumpmind.db.model.Table;

public class  PeoplesoftStoreIdFormat implements TemplatedPublisherFilter.IFormat {
  
  static final Log logger = LogFactory.getLog(PeoplesoftStoreIdFormat.class);

  boolean useOldPeoplesoftStoreIdFormat;
  
  @Override
  public String format(Table table, String[] allData, String data) throws ParseException {
    return toPeoplesoftStoreIdFormat(data);
  }
  
  public String toPeoplesoftStoreIdFormat(String storeId) {
    
    if (useOldPeoplesoftStoreIdFormat) {
      // A null id throws NullPointerException and an empty one throws
      // StringIndexOutOfBoundsException when the flag is on.
      char brandId = storeId.charAt(0);
      storeId = storeId.substring(1);
      // Parsing drops leading zeros: "10042" gives brand '1' and 42, so the result is "A42". A
      // non-numeric rest throws NumberFormatException.
      int numericId = Integer.parseInt(storeId);
      switch (brandId) {
      case '1':
        storeId = "A" + numericId;
        break;
      case '2':
        storeId = "K" + numericId;
        break;
      case '3':
        storeId = "H" + numericId; 
        break;
      case '4':
        storeId = "R" + numericId; 
        break;
      case '5':
        storeId = "G" + numericId;
        break;
      // An unknown brand leaves storeId as the substring after the first character, so leading
      // zeros stay: "90042" returns "0042".
      default:
        logger.error("Unrecognized brand id: " + brandId);
        break;
      }
    } // else storeId is unchanged

    return storeId;
  }
  
	/**
	 * @param useOldPeoplesoftStoreIdFormat
	 *            whether the leading brand digit is replaced by a brand letter
	 *            followed by the numeric store id
	 */
	public void setUseOldPeoplesoftStoreIdFormat(boolean useOldPeoplesoftStoreIdFormat) {
		this.useOldPeoplesoftStoreIdFormat = useOldPeoplesoftStoreIdFormat;
	}
}
