/*
 * HashMap-backed ITableMap whose table name is fixed at construction and may be null; entries go
 * through ordinary map methods.
 */
package com.brivatix.stores.integration;

import java.util.HashMap;

public class SimpleTableMap extends HashMap<String, Object> implements ITableMap {
	
	private static final long serialVersionUID = 1L;
	private String tableName;

	public SimpleTableMap(String tableName) {
		super();
		this.tableName = tableName;
	}

	@Override
	public String getTableName() {	
		return tableName;
	}
}
