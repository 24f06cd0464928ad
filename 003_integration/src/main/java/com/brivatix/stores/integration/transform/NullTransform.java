/*
 * Accepts a map only when no exec key is set or the map contains that key; transform then glues
 * the values together.
 */
package com.brivatix.stores.integration.transform;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.ITransform;

import java.util.Map;

/**
 * Concatenates the string values of the incoming map, without any formatting.
 */
public class NullTransform implements ITransform<Map<String, Object>, String> {
	
	private String execKey;

	public boolean isTransformable(Object data) {
		return data instanceof Map<?,?> && (execKey == null || ((Map<?,?>)data).containsKey(execKey));
	}

	public String transform(Context context, Map<String, Object> data) {
		String xdata = "";
		for(String key : data.keySet()) {
			// Order follows the map's own key iteration, a null value throws NullPointerException,
			// and an empty map gives an empty string.
			xdata = xdata + data.get(key).toString();
		}
		return xdata;
	}
	
	public void setExecKey(String execKey) {
		this.execKey = execKey;
	}

	public void reset() {
		// nothing needs done here		
	}

}
