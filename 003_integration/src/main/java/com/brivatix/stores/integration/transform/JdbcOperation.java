package com.brivatix.stores.integration.transform;

/**
 * A JDBC operation consists of:
 * 
 * SQL statement operation name
 * SQL statement with parameters
 *
 */
public class JdbcOperation {

	/**
	 * The key under which the statement is stored in a transform's statement map.
	 */
	private String operationName;
	private String sqlStatement;
	
	public String getOperationName() {
		return operationName;
	}
	
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
	
	public String getSqlStatement() {
		return sqlStatement;
	}
	
	public void setSqlStatement(String sqlStatement) {
		this.sqlStatement = sqlStatement;
	}
}
