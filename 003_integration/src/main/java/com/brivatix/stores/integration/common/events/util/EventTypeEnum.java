/*
 * Severity levels whose names are written as the event type column value.
 */
package com.brivatix.stores.integration.common.events.util;

public enum EventTypeEnum {
    DEBUG,INFO,ERROR;
}
