/*
 * Applies each written map to the database as a delete, update or insert, binding named parameters
 * from the map's keys. open resets the counters and builds the template, so it must run before
 * write. Running totals are logged every numberOfWritesBeforeStatusLogged processed rows and again
 * on close.
 */
package com.brivatix.stores.integration.writer;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IWriter;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class SimpleJdbcWriter implements IWriter<Map<String, Object>>, BeanNameAware {

	final static Log logger = LogFactory.getLog(SimpleJdbcWriter.class);

	protected DataSource dataSource;
	protected SimpleJdbcTemplate jdbcTemplate;
	protected String updateSql;
	protected String insertSql;
	protected String deleteSql;
	protected String deleteIndicator;
	protected int insertCount = 0;
	protected int updateStatsCount = 0;
	protected int deleteCount = 0;
	protected int writeCount = 0;
	protected int numberOfWritesBeforeStatusLogged = 1000;
	protected String beanName;

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
	
	@Override
	public void write(Map<String, Object> data) {
		
		int updateCount = 0;
		// A map is processed only when its IGNORE value is null or blank. A null map or a
		// non-blank IGNORE value falls through to the warning branch instead.
		if(data != null && StringUtils.isBlank((String)data.get("IGNORE"))) {
			this.writeCount++;
			// A non-null value under the deleteIndicator key takes priority over update and
			// insert.
			if(deleteIndicator != null && data.get(deleteIndicator) != null) {
				int deleted = jdbcTemplate.update(this.deleteSql, data);
				this.deleteCount += deleted;
				if(0 == deleted) logger.warn("Expected to delete a row, but none where found for " + data);
			} else if((this.updateSql == null || (updateCount = this.jdbcTemplate.update(this.updateSql, data)) == 0) && this.insertSql != null) {
				this.insertCount += this.jdbcTemplate.update(this.insertSql, data);
			} else {
				// This branch is reached when an update changed rows, or when neither statement
				// could apply, such as a 0-row update with no insertSql.
				if(updateCount > 0)
					this.updateStatsCount += updateCount;
				else 
					logger.warn("Could not find a valid operation that effects row data for "+data + updateCount+insertSql);
			}
			
			// With the default of 1000, totals are logged on the 1000th, 2000th and later
			// processed rows. A setting of 0 makes the remainder throw ArithmeticException.
			if(writeCount % numberOfWritesBeforeStatusLogged == 0) logStatus();
		} else {
			logger.warn("Received null data.  Talking no action.");
		}
		
	}

	private void logStatus() {
		if(logger.isInfoEnabled()) logger.info(
				"Inserts="+insertCount
				+", Updates="+updateStatsCount
				+", Deletes="+deleteCount);
	}
	
	@Override
	public void close() {
		logStatus();
		logger.debug("Closing jdbc writer");
	}

	/**
	 * This clears the counters of the previous run and builds the template from dataSource.
	 */
	@Override
	public void open(Context context) {
		writeCount = 0;
		insertCount = 0;
		deleteCount = 0;
		updateStatsCount = 0;
		logger.debug("Opening jdbc writer");
		jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}

	public void setUpdateSql(String updateSql) {
		this.updateSql = updateSql;
	}

	public void setInsertSql(String insertSql) {
		this.insertSql = insertSql;
	}

	public void setDeleteSql(String deleteSql) {
		this.deleteSql = deleteSql;
	}

	public void setDeleteIndicator(String deleteIndicator) {
		this.deleteIndicator = deleteIndicator;
	}
	
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public void setNumberOfWritesBeforeStatusLogged(int numberOfWritesBeforeStatusLogged) {
		this.numberOfWritesBeforeStatusLogged = numberOfWritesBeforeStatusLogged;
	}
}
