/*
 * Base for transforms that look up SQL by operation name and pad numeric text with leading zeros.
 */
package com.brivatix.stores.integration.transform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractJdbcMapTransform
{
	protected Map<String, String> jdbcStatementMap = new HashMap<String,String>();

	public void setJdbcOperations(List<JdbcOperation> jdbcOperations) {
		for(JdbcOperation jdbcOperation : jdbcOperations) {
			// A repeated operation name keeps the statement from the later entry.
			jdbcStatementMap.put(jdbcOperation.getOperationName(), jdbcOperation.getSqlStatement());			
		}
	}
	
	public static final String leftZeroFill(String data, int digits) {
		while(data.length() < digits) {
			// add preceding zeros
			data = "0" + data;
		}
		return data;
	}

	/**
	 * Pads the value, then keeps only the rightmost digits characters: "42" with 4 gives "0042",
	 * and "1234567" with 4 gives "4567".
	 */
	public static final String fitToDigitsLeftZeroFill(String data, int digits) {
		data = leftZeroFill(data, digits);
		if (data.length() > 0) {
			// take from right to digits
			data = data.substring(data.length() - digits);
		}
		return data;
	}

}
