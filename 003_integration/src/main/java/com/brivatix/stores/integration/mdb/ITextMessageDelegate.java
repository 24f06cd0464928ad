package com.brivatix.stores.integration.mdb;

/**
 * Interface for receiving JMS TextMessage into java
 */
public interface ITextMessageDelegate {
    /**
     * Receives the body of the text message as a plain string.
     */
    public void handleMessage(String message);
}
