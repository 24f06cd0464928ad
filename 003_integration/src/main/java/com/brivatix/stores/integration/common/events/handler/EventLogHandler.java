/*
 * Records JMS message events in the event log table through a DAO looked up lazily from the Spring
 * context. Spring passes the context to setApplicationContext, which stores it in a static field
 * so the static logInfo, logError and logDebug methods can reach it. Each of them hands off to
 * log, which builds a value object and inserts it. Before the context is set, no event is written,
 * and a missing bean or a failed insert is logged instead of thrown.
 */
package com.brivatix.stores.integration.common.events.handler;

import com.brivatix.stores.integration.common.events.dao.EventLogVO;
import com.brivatix.stores.integration.common.events.dao.EventLoggerDao;
import com.brivatix.stores.integration.common.events.util.EventTypeEnum;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * EventLogHandler is a helper class to log JMS messages to the ANF_PS_EVENT_LOG table. The EventLoggerDao
 * implementation is looked up from the Spring application context as the "eventLoggerDao" bean.
 */
public class EventLogHandler implements ApplicationContextAware {
    private static Logger logger = Logger.getLogger(EventLogHandler.class);

    /**
     * Cached once resolved and shared by every caller, since all logging goes through static
     * methods.
     */
    private static EventLoggerDao eventLogger;
    private static ApplicationContext ctx;

    public static void logInfo(String messageType, String jmsMessage) {
        try {
            log(messageType, jmsMessage, EventTypeEnum.INFO);
        } catch (Throwable t) {
            logger.error("Unable to insert the event to ANF_PS_EVENT_LOG table. ", t);
            throw new RuntimeException(t);
        }
    }

    public static void logError(String messageType, String jmsMessage) {
        try {
            log(messageType, jmsMessage, EventTypeEnum.ERROR);
        } catch (Throwable t) {
            logger.error("Unable to insert the event to ANF_PS_EVENT_LOG table. ", t);
        }
    }

    public static void logDebug(String messageType, String jmsMessage) {
        try {
            log(messageType, jmsMessage, EventTypeEnum.DEBUG);
        } catch (Throwable t) {
            logger.error("Unable to insert the event to ANF_PS_EVENT_LOG table. ", t);
        }
    }


    private static void log(String messageType, String jmsMessage, EventTypeEnum eventType) {
        try {
            EventLogVO eventLogVo = buildValueObject(messageType, jmsMessage, eventType.toString());

            // Resolves and caches the DAO on first use; the return value is ignored because the
            // static field is read on the next line.
            getEventLogger();
            // With no context set yet, the lookup is skipped, the field stays null and the event
            // is dropped without error.
            if (eventLogger != null)
                eventLogger.insert(eventLogVo);

        } catch (Throwable t) {
            logger.error("Unable to insert the event to ANF_PS_EVENT_LOG table. ", t);
        }
    }

    private static EventLogVO buildValueObject(String messageType, String jmsMessage, String eventType) {
        EventLogVO eventLogVo = new EventLogVO();
        eventLogVo.setEventType(eventType);
        eventLogVo.setMessageType(messageType);
        eventLogVo.setMessage(jmsMessage);

        return eventLogVo;
    }

    /**
     * Looks up the eventLoggerDao bean only while the cache is empty and a context exists. A
     * failed lookup throws from getBean, and when called through log that error is caught and
     * logged.
     */
    public static EventLoggerDao getEventLogger() {
        if (ctx != null && eventLogger == null)
            eventLogger = (EventLoggerDao) ctx.getBean("eventLoggerDao");
        return eventLogger;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        ctx = applicationContext;
    }
}
