/*
 * Declares the contract for writing one event row into ANF_PS_EVENT_LOG, with the parameterized
 * insert SQL its implementation prepares.
 */
package com.brivatix.stores.integration.common.events.dao;

import org.springframework.dao.DataAccessException;

public interface EventLoggerDao {
    public static String insertString ="INSERT INTO " +
            "ANF_PS_EVENT_LOG (EVENT_TYPE, JMS_MESSAGE, MESSAGE_TYPE, CREATE_TMS) " +
            "VALUES (?,?,?,?)";

    public void insert(EventLogVO eventVO) throws DataAccessException;

}
