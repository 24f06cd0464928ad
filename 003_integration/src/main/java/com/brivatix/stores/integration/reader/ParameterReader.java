package com.brivatix.stores.integration.reader;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IReader;

/**
 * This class allows you to inject one of the coupling arguments stored in the Routing Context as a data source
 * for your transform processing.
 */
public class ParameterReader implements IReader<Object> {

    /**
     * Set by open; null means there is nothing to read.
     */
    Object parameterData;
    Integer parameterIndex;

    public boolean hasNext() {
        return parameterData != null;
    }

    public Object next() {
        Object data = parameterData;
        parameterData = null;

        return data;
    }

    public void remove() {
    }

    public void close() {
    }

    public void open(Context context) {
        // Expects an Object[] under "couplingArgs". A missing entry throws NullPointerException
        // and a bad index throws ArrayIndexOutOfBoundsException.
        Object[] params = (Object[]) context.get("couplingArgs");
        parameterData = params[parameterIndex];
    }

    public void setParameterIndex(Integer contextIndex) {
        this.parameterIndex = contextIndex;
    }
}
