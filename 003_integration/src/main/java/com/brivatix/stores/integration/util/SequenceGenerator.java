/*
 * Creates database sequences on demand and reads their next or current value by selecting NEXTVAL
 * or CURRVAL from DUAL. nextVal and currentVal both run against the configured DataSource. When
 * the failure's root cause is recognised as a missing object, they create the sequence and retry.
 * Every public call maps an identifier to a full sequence name through the prefix and suffix. The
 * create options come from the settable fields, and the -1 defaults leave their clauses out of the
 * DDL.
 */
package com.brivatix.stores.integration.util;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class SequenceGenerator {

	final static Log logger = LogFactory.getLog(SequenceGenerator.class);
	
	private DataSource dataSource;
	
	private boolean cycle = true;
	private int incrementBy = 1;
	/**
	 * A value of -1 means the matching clause is omitted when the sequence is created.
	 */
	private int startWith = -1;
	private int numberToCache = -1;
	private int maxValue = -1;
	private int minValue = -1;
	private boolean order = true;

	private String sequencePrefix = "ANF_";
	private String sequenceSuffix = "_SEQ";
	
	
	/**
	 * Each call builds a new template over dataSource, so setDataSource must have been called
	 * first.
	 */
	public int nextVal(String sequenceIdentifier) {
		SimpleJdbcTemplate template = new SimpleJdbcTemplate(dataSource);
		try {
			return template.queryForInt("SELECT "+buildSequenceNameBaseOn(sequenceIdentifier)+".NEXTVAL from DUAL");
		} catch(DataAccessException ex) {
			if(isDatabaseObjectMissing(ex) ) {
				// The sequence is created from the current option fields, and then the same query
				// runs again through recursion.
				create(sequenceIdentifier);
				return nextVal(sequenceIdentifier);
			} 
			throw ex;
		}
			
		
	}
	
	/**
	 * This follows the same create-and-retry path as nextVal, but it selects CURRVAL instead.
	 */
	public int currentVal(String sequenceIdentifier) {
		SimpleJdbcTemplate template = new SimpleJdbcTemplate(dataSource);
		try {
			return template.queryForInt("SELECT "+ buildSequenceNameBaseOn(sequenceIdentifier) + ".CURRVAL from DUAL");
		} catch(DataAccessException ex) {
			if(isDatabaseObjectMissing(ex) ) {
				create(sequenceIdentifier);
				return currentVal(sequenceIdentifier);
			} 
			throw ex;
		}
	}
	
	/**
	 * START WITH is added for zero or more, while INCREMENT BY, MINVALUE, MAXVALUE and CACHE need
	 * a positive value. With the defaults, the DDL carries only INCREMENT BY 1, CYCLE and ORDER.
	 */
	public void create(String sequenceIdentifier) {
		StringBuilder ddl = new StringBuilder("CREATE SEQUENCE ");
		ddl.append(buildSequenceNameBaseOn(sequenceIdentifier));
		if(startWith >= 0) ddl.append(" START WITH " + startWith);
		if(incrementBy > 0) ddl.append(" INCREMENT BY " + incrementBy);
		if(minValue > 0) ddl.append(" MINVALUE " + minValue);
		if(maxValue > 0) ddl.append(" MAXVALUE " + maxValue);
		if(cycle) ddl.append(" CYCLE ");
		if(numberToCache > 0) ddl.append(" CACHE " + numberToCache);
		if(order) ddl.append(" ORDER");
		
		SimpleJdbcTemplate template = new SimpleJdbcTemplate(dataSource);
		int count = template.update(ddl.toString());
		logger.info("Update count was: "+count + " for ddl: " + ddl);
	}
	
	/**
	 * A sequence that does not exist is logged and ignored, so removing it twice does not fail.
	 */
	public void remove(String sequenceIdentifier) {
		String seq = buildSequenceNameBaseOn(sequenceIdentifier);
		String ddl = "DROP SEQUENCE " + seq;
		SimpleJdbcTemplate template = new SimpleJdbcTemplate(dataSource);
		try {
			int count = template.update(ddl);
			logger.info("Update count was: "+count + " for ddl: " + ddl);
		} catch(DataAccessException ex) {
			if(isDatabaseObjectMissing(ex) ) {
				logger.info("The sequence does not exist: " + seq);
				// bury
			} else {
				throw ex;
			}
		}
	}
	
	/**
	 * This is true only when the deepest cause is an SQLException with vendor error code 2289. Any
	 * other root cause returns false.
	 */
	private boolean isDatabaseObjectMissing(Throwable ex) {
		// TODO: make this database independent
		Throwable t = ExceptionUtils.getRootCause(ex);
		if(t instanceof SQLException) {
			SQLException sql = (SQLException)t;
			if(sql.getErrorCode() == 2289) return true;
		}
		return false;
	}
	
	/**
	 * With the default prefix and suffix, the identifier ORDER becomes ANF_ORDER_SEQ. The result
	 * is concatenated into the SQL text as it is.
	 */
	final private String buildSequenceNameBaseOn(String sequenceIdentifier) {
		return sequencePrefix + sequenceIdentifier + sequenceSuffix;
	}
	
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setIncrementBy(int incrementBy) {
		this.incrementBy = incrementBy;
	}

	public void setNumberToCache(int numberToCache) {
		this.numberToCache = numberToCache;
	}

	public void setStartWith(int startWith) {
		this.startWith = startWith;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setOrder(boolean order) {
		this.order = order;
	}

	public void setSequencePrefix(String sequencePrefix) {
		this.sequencePrefix = sequencePrefix;
	}

	public void setSequenceSuffix(String sequenceSuffix) {
		this.sequenceSuffix = sequenceSuffix;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}
	
}
