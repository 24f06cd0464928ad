/*
 * A string-keyed map of values that also reports the name of the table it belongs to.
 */
package com.brivatix.stores.integration;

import java.util.Map;

public interface ITableMap extends Map<String, Object> {

	public String getTableName();
}
