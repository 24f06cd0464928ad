/*
 * Extends the cursor reader so a caller can push the last row back once with undoNext and receive
 * it again from next. Unlike the parent, hasNext caches its result, so repeated hasNext calls do
 * not skip rows, and next consumes that cached advance. bufferedRow holds the last row returned,
 * and undoNextFlag marks it as pushed back.
 */
package com.brivatix.stores.integration.reader;

import java.sql.SQLException;
import java.util.NoSuchElementException;

public class SinglePushBackJdbcReader extends JdbcReader {

    private Object bufferedRow;
    private boolean undoNextFlag = false;
    private boolean prevHasNextResult = false;

    private boolean activePrevHasNextFlag = false;

    public boolean hasNext() {

        // The cursor advances only when no row is pushed back and no earlier hasNext result is
        // pending.
        if (!undoNextFlag && !activePrevHasNextFlag) {
            try {
                if (rs.next()) {
                    activePrevHasNextFlag = true;
                    prevHasNextResult = true;

                    return true;
                } else {
                    activePrevHasNextFlag = true;
                    prevHasNextResult = false;

                    return false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                throw getJdbcTemplate().getExceptionTranslator().translate("hasNext", sql, e);
            }
        } else if (!undoNextFlag && activePrevHasNextFlag) {
            // Repeats the cached answer without moving the cursor.
            return prevHasNextResult;
        } else {
            // A pushed-back row is always available.
            return true;
        }
    }

    public Object next() {
        try {
            if (undoNextFlag) {
                // the cursor has not moved, so what a prior hasNext found still stands
                undoNextFlag = false;

                return bufferedRow;
            } else if (!undoNextFlag && !activePrevHasNextFlag) {

                // A next without a prior hasNext advances the cursor itself.
                if (rs.next()) {
                    Object dataMap = getDataFromResultSet();
                    bufferedRow = dataMap;

                    return dataMap;
                } else {
                    throw new NoSuchElementException("End of Stream reached");
                }
            } else if (undoNextFlag || !activePrevHasNextFlag || !prevHasNextResult)
                throw new NoSuchElementException("End of Stream reached");
            else {
                // Reached only when the pending hasNext found a row. Clearing the flag makes the
                // following hasNext move the cursor again.
                Object dataMap = getDataFromResultSet();
                bufferedRow = dataMap;
                activePrevHasNextFlag = false;

                return dataMap;
            }
        } catch (SQLException ex) {

            throw getJdbcTemplate().getExceptionTranslator().translate("next", sql, ex);
        }
    }

    /**
     * A second undoNext before next is ignored, so at most one row is pushed back, and undoNext
     * before any next fails.
     */
    public void undoNext() {
        if (undoNextFlag) {
            logger.debug("Unread Flag is already true");

        } else if (!undoNextFlag && bufferedRow != null) {
            undoNextFlag = true;

        } else if (!undoNextFlag && bufferedRow == null) {

            throw new IllegalStateException("Unread was not preceded by next method");

        }
    }

    protected Object getDataFromResultSet() throws SQLException {
        try {
            return rowMapper.mapRow(rs, rowNumber++);

        } catch (SQLException ex) {

            throw getJdbcTemplate().getExceptionTranslator().translate("getDataFromResultSet", sql, ex);
        }
    }

}
