/*
 * Inserts an audit record for each published message by running the configured SQL through a
 * JdbcTemplate, with application id, queue id and message as its three positional parameters.
 * Nothing runs while the handler is disabled.
 */
package com.brivatix.stores.symmetric.corp;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class AuditMessageHandler implements IAuditMessageHandler {
	
	protected static final Log logger = LogFactory.getLog(AuditMessageHandler.class);
	
	protected boolean enabled = true;

	protected String auditSql;

	protected DataSource dataSource;
	private final int MAX_STRING_SIZE = 32765;

	@Override
	public void auditMessage(String appId, String queueId, String message) {
		if (enabled) {
			JdbcTemplate template = new JdbcTemplate(dataSource);
			// A 40000-character message, for example, is cut to its first 32765 characters before
			// binding.
			if (message.length() > MAX_STRING_SIZE) {
				message= message.substring(0, MAX_STRING_SIZE);
				logger.warn("Truncating message for auditing purposes.");
			}
			try {
				template.update(auditSql, new Object[] {appId, queueId, message });
			} catch (Exception ex) {
				logger.warn("Failed to audit message for queue " + queueId + "\n" + message);
			}
		}
	}	
	
	public void setAuditSql(String auditSql) {
		this.auditSql = auditSql;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
