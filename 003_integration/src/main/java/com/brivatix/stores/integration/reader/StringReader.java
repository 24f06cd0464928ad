/*
 * Yields one map holding data under key. hasNext is true only on its first call and open does not
 * reset that count, so each instance supplies a single row, and next returns the same map object
 * each time.
 */
package com.brivatix.stores.integration.reader;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IReader;

import java.util.HashMap;

/**
 * This class supplies a single configured string value, stored under the configured key in a map.
 */
public class StringReader implements IReader<Object> {

    private HashMap<String, Object> dataMap = new HashMap<String, Object>();
    private String key;
    private String data;
    private  int counter = 0;


    public StringReader() {
        super();
    }

    public boolean hasNext() {
        if(counter == 0)
        {
            counter++;
            return true;
        }
        else
            return false;
    }

    public Object next() {
        // The pair is put at call time, so setters called before next take effect.
        dataMap.put(key, data);
        return dataMap;
    }

    public void remove() {
    }

    public void close() {
    }

    public void open(Context context) {
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
