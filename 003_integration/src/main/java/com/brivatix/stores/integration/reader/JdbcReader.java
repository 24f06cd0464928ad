/*
 * Streams query rows from a live JDBC cursor, mapping each row with a row mapper that defaults to
 * a column-name map. open obtains a connection, expands {n} placeholders with
 * messageFormatStrings, binds positional parameters from the context or the configured params, and
 * executes the query. After that, hasNext advances the cursor and next maps the current row. The
 * connection, statement and result set stay open between calls until close releases them, and SQL
 * errors are translated into Spring DataAccessExceptions.
 */
package com.brivatix.stores.integration.reader;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IReader;
import com.brivatix.stores.integration.IResourceListener;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * This class allows you to pull data from a JDBC database. The data is executed as
 * PreparedStatement with the supplied parameters.
 */
public class JdbcReader extends JdbcDaoSupport implements IReader<Object> {

    protected RowMapper rowMapper = new ColumnMapRowMapper();
    protected String sql;
    protected Object[] params;
    protected transient Connection connection;
    protected transient PreparedStatement stmt;
    protected transient ResultSet rs;
    protected int rowNumber = 0;
    private IResourceListener resourceListener;
    private Context ctx;

    public static final String CONTEXT_DYNAMIC_PARAMS = "context_dynamicParams";
    protected List<String> messageFormatStrings;

    public boolean hasNext() {
        try {

            // Advances the cursor on every call, so callers alternate hasNext and next; two
            // hasNext calls in a row pass over a row. Before open, rs is null and this returns
            // false.
            return rs != null && rs.next();
        } catch (SQLException ex) {

            throw getJdbcTemplate().getExceptionTranslator().translate("hasNext", sql, ex);
        }
    }

    public void setResourceListener(IResourceListener l) {
        this.resourceListener = l;
    }

    /**
     * Maps whatever row the last hasNext moved to. rowNumber counts from 0 and is passed to the
     * mapper as the row index.
     */
    public Object next() {
        try {

            // returning the mapped result set
            return rowMapper.mapRow(rs, rowNumber++);
        } catch (SQLException ex) {

            throw getJdbcTemplate().getExceptionTranslator().translate("next", sql, ex);
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see com.brivatix.stores.integration.IReader#remove()
     */
    public void remove() {
    }

    public void close() {
        // Releases in reverse order of opening; the JdbcUtils helpers accept null and do not
        // rethrow close errors.
        JdbcUtils.closeResultSet(rs);
        JdbcUtils.closeStatement(stmt);
        // Handed back through DataSourceUtils, so a transaction's own connection stays open.
        releaseConnection(connection);

        if (resourceListener != null) {
            resourceListener.afterClose(ctx);
        }
        ctx = null;
    }

    public void open(Context context) {
        try {
            ctx = context;
            connection = getConnection();
            // Doubling single quotes keeps them literal through MessageFormat, so '{0}' with
            // format string 42 becomes '42'.
            sql = sql.replaceAll("'", "''");
            Object[] args = messageFormatStrings != null ? messageFormatStrings.toArray() : new Object[0];
            sql = MessageFormat.format(sql, args);
            stmt = connection.prepareStatement(sql);

            Object[] localParams = null;
            // Dynamic parameters stored in the context as an Object array override the configured
            // params.
            if (context != null && context.containsKey(CONTEXT_DYNAMIC_PARAMS) && context.get(CONTEXT_DYNAMIC_PARAMS) != null &&
                    context.get(CONTEXT_DYNAMIC_PARAMS) instanceof Object[]) {

                localParams = (Object[]) context.get(CONTEXT_DYNAMIC_PARAMS);
            } else if (params != null) {
                localParams = params;
            }

            if (localParams != null) {
                // Binding needs the statement's placeholder count, which is read from the driver's
                // parameter metadata.
                ParameterMetaData pmd = stmt.getParameterMetaData();
                if (pmd.getParameterCount() > 0) {
                    stmt.clearParameters();

                    int i = 1;
                    // Binds up to the smaller of the two counts; for example, three values against
                    // two placeholders bind only the first two.
                    while (i <= localParams.length && i <= pmd.getParameterCount()) {
                        try {
                            stmt.setObject(i, localParams[i - 1]);
                            i++;
                        } catch (java.sql.SQLException ex) {
                            // Logs the zero-based index and value of the failing parameter before
                            // rethrowing.
                            logger.error("Failed to set parameter[" + (i - 1) + "]=" + localParams[i - 1]);
                            throw ex;
                        }
                    }
                }
            }

            // Times only the query execution, reported at debug level.
            long executeTimeInMs = System.currentTimeMillis();
            rs = stmt.executeQuery();

            if (logger.isDebugEnabled()) {
                logger.debug("It took " + (System.currentTimeMillis() - executeTimeInMs) + "ms to run: " + sql);
            }

            rowNumber = 0;

            if (resourceListener != null) {
                resourceListener.afterOpen(context);
            }
        } catch (SQLException ex) {

            // Errors during connection, preparation, binding or execution all leave as a
            // translated exception, and resources already opened stay open until close.
            throw getJdbcTemplate().getExceptionTranslator().translate("next", sql, ex);
        }
    }

    /**
     * @param rowMapper the rowMapper to set
     */
    public void setRowMapper(RowMapper rowMapper) {
        this.rowMapper = rowMapper;
    }

    /**
     * @param sql the sql to set
     */
    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

    public void setMessageFormatStrings(List<String> messageFormatStrings) {
        this.messageFormatStrings = messageFormatStrings;
    }
}
