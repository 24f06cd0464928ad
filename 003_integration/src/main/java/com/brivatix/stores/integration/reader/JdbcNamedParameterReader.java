/*
 * Reads rows from a database with named parameters, loading the whole result into memory at open
 * and handing out one column map per next call. open first expands {n} placeholders in the SQL
 * with messageFormatStrings. It then pairs positional values, taken from the context or the
 * configured params, with the names in parameterIndices. close only notifies the listener, because
 * the rows are already loaded and no cursor is left open.
 */
package com.brivatix.stores.integration.reader;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IReader;
import com.brivatix.stores.integration.IResourceListener;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcDaoSupport;

/**
 * This class allows you to pull data from a JDBC database. The data is executed as
 * PreparedStatement with the supplied parameters.
 */
public class JdbcNamedParameterReader extends NamedParameterJdbcDaoSupport implements IReader<Map<String, Object>> {

    protected List<String> messageFormatStrings;
    protected String sql;
    protected Object[] params;
    protected int rowNumber = 0;
    private Context ctx;
    private IResourceListener resourceListener;
    private List<String> parameterIndices;
    private List<Map<String, Object>> rs;

    public static final String CONTEXT_DYNAMIC_PARAMS = "context_dynamicParams";

    public boolean hasNext() {
        return rs != null && rs.size() > rowNumber;
    }

    public Map<String, Object> next() {
        return rs != null && rs.size() > rowNumber ? rs.get(rowNumber++) : null;
    }

    /**
     * (non-Javadoc)
     *
     * @see com.brivatix.stores.integration.IReader#remove()
     */
    public void remove() {
    }

    public void close() {
        if (resourceListener != null) {
            resourceListener.afterClose(ctx);
        }
        ctx = null;
    }

    public void open(Context context) {
        ctx = context;

        // Doubling single quotes keeps them literal through MessageFormat while the placeholder
        // inside still expands. For example, WHERE ID = '{0}' with first format string 42 becomes
        // WHERE ID = '42'.
        sql = sql.replaceAll("'", "''");
        Object[] args = messageFormatStrings != null ? messageFormatStrings.toArray() : new Object[0];
        sql = MessageFormat.format(sql, args);

        Object[] localParams = null;
        if (context != null && context.containsKey(CONTEXT_DYNAMIC_PARAMS) && context.get(CONTEXT_DYNAMIC_PARAMS) != null &&
                context.get(CONTEXT_DYNAMIC_PARAMS) instanceof Object[]) {

            // Parameters put in the context under context_dynamicParams take precedence over the
            // configured params, but only when stored as an Object array.
            localParams = (Object[]) context.get(CONTEXT_DYNAMIC_PARAMS);
        } else if (params != null) {
            localParams = params;
        }
        HashMap<String, Object> parameterMap = new HashMap<String, Object>();
        if (localParams != null && parameterIndices != null) {
            // Names and values pair by position, and extra names or extra values are ignored. For
            // example, names [a, b, c] with values [1, 2] bind only a=1 and b=2.
            for (int i = 0; i < parameterIndices.size(); i++) {
                if (i >= localParams.length)
                    break;
                parameterMap.put(parameterIndices.get(i), localParams[i]);
            }
        }
        rs = this.getNamedParameterJdbcTemplate().queryForList(sql, parameterMap);

        // Resets the position so a reopened reader starts from the first row of the new result.
        rowNumber = 0;

        if (resourceListener != null) {
            resourceListener.afterOpen(context);
        }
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

    public void setResourceListener(IResourceListener l) {
        this.resourceListener = l;
    }

    public void setParameterIndices(List<String> parameterIndices) {
        this.parameterIndices = parameterIndices;
    }
}
