package com.brivatix.stores.symmetric.corp;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.jumpmind.db.model.Table;
import org.jumpmind.symmetric.io.data.CsvData;
import org.jumpmind.symmetric.io.data.DataContext;
import org.jumpmind.symmetric.io.data.DataEventType;
import org.jumpmind.symmetric.io.data.writer.DatabaseWriterFilterAdapter;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This is used to react to password change events that were sent from the store.
 * When the password is changed on the store register, the password table is synced based
 * on the normal symmetric configuration.  This filter collects the updated passwords and
 * creates a password change event for each employee after the batch is complete.
 */
public class PasswordSyncFilter extends DatabaseWriterFilterAdapter {

	private DataSource dataSource;
	private String insertSql;
	
	private static final String CACHE_KEY = PasswordSyncFilter.class.getName();

	@Override
	public boolean beforeWrite(DataContext context, Table table, CsvData data) {
		// Only updates to the password table are collected; inserts and deletes are written
		// through without an event.
		if (table.getName().equalsIgnoreCase(Constants.TABLE_PASSWORD) && data.getDataEventType() == DataEventType.UPDATE) {
			String[] columnValues = data.getParsedData(CsvData.ROW_DATA);
			String employeeId = columnValues[table.getColumnIndex(Constants.FIELD_EMPLOYEE_ID)];
			String employeePwd = columnValues[table.getColumnIndex(Constants.FIELD_EMPLOYEE_PWD)];
			// Keyed by employee ID, so several updates in one batch leave only the last password
			// and produce one event.
			getPasswordChangeMap(context).put(employeeId, employeePwd);			
		}
		// Always returns true, so the row is still written normally.
		return true;
	}

	@SuppressWarnings("unchecked")
	protected Map<String, String> getPasswordChangeMap(DataContext context) {
		// The map lives in the DataContext under this class name, giving each batch context its
		// own set of changes.
		Map<String, String> passwords = (Map<String, String>) context.get(CACHE_KEY);
		if (passwords == null) {
			passwords = new HashMap<String, String>();
			context.put(CACHE_KEY, passwords);
		}
		return passwords;
	}

	@Override
	public void batchComplete(DataContext context) {		
		Map<String, String> passwords = getPasswordChangeMap(context);
		for (String employeeId : passwords.keySet()) {
			createPwdEvent(employeeId, passwords.get(employeeId));
		}
		// Clearing after the loop keeps a later batch on the same context from resending these
		// events. If an insert throws, the map is left uncleared.
		passwords.clear();
	}
	
	protected void createPwdEvent(String employeeId, String employeePwd) {
		// The key is written as "ID_EM=<employeeId>", for example "ID_EM=1234".
		String tableKey = Constants.FIELD_EMPLOYEE_ID + "=" + employeeId;
		JdbcTemplate template = new JdbcTemplate(dataSource);
		template.update(insertSql, new Object[]{tableKey, employeePwd});
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public String[] getNodeGroupIdsToApplyTo() {
		return new String[] { Constants.NODE_GROUP_ID_CENTRALOFFICE };
	}
	
	public void setInsertSql(String insertSql) {
		this.insertSql = insertSql;
	}

}
