/*
 * Writes one event row per insert call through Spring's JdbcTemplate. A statement creator prepares
 * the shared insert SQL, and a callback binds the value object's event type, message and message
 * type plus the current time before executing it.
 */
package com.brivatix.stores.integration.common.events.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class EventLoggerDaoImpl extends JdbcDaoSupport implements EventLoggerDao {

    public EventLoggerDaoImpl() {
    }

    public void insert(final EventLogVO eventVO) throws DataAccessException {

        getJdbcTemplate().execute(new PreparedStatementCreator() {
            public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                return connection.prepareStatement(EventLoggerDao.insertString);
            }
        }, new PreparedStatementCallback() {
            public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
                ps.setString(1, eventVO.getEventType());
                ps.setString(2, eventVO.getMessage());
                ps.setString(3, eventVO.getMessageType());
                // The creation timestamp is taken here, at execution time, so it records when the
                // row is written rather than any time carried by the value object.
                ps.setTimestamp(4, new Timestamp((new Date()).getTime()));
                // An INSERT yields an update count rather than a result set, so execute normally
                // returns false and the callback returns null.
                boolean hasResult = ps.execute();
                Object rtn = null;
                if (hasResult)
                    rtn = ps.getResultSet();
                return rtn;
            }

        });
    }
}
