/*
 * Mutable holder of three strings with a getter and setter each. Nothing is checked or defaulted,
 * so fields start null and setters store whatever they get, null included.
 */
package com.brivatix.stores.integration.common.events.dao;

/**
 * One row of ANF_PS_EVENT_LOG: event type, message and message type.
 */
public class EventLogVO {
    private String eventType;
    private String message;
    private String messageType;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
