package com.brivatix.stores.integration.reader;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IReader;

/**
 * This class allows you to inject a value stored in the Routing Context as a data source for your transform processing.
 */
public class ContextReader implements IReader<Object> {

    /**
     * Holds one value; null means the reader has nothing to give.
     */
    Object contextData;
    String contextKey;

    public boolean hasNext() {
        return contextData != null;
    }

    /**
     * Yields the value once and then clears it, so hasNext turns false afterwards.
     */
    public Object next() {
        Object data = contextData;
        contextData = null;

        return data;
    }

    public void remove() {
    }

    public void close() {
    }

    public void open(Context context) {
        // A missing key or null value produces a reader with no rows.
        contextData = context.get(contextKey);
    }

    public void setContextKey(String contextKey) {
        this.contextKey = contextKey;
    }
}
