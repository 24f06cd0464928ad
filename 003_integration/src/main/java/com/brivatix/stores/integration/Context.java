/*
 * A string-keyed HashMap handed through couplings; ARGS names the key under which the services
 * store each call's parameters.
 */
package com.brivatix.stores.integration;

import java.util.HashMap;

public class Context extends HashMap<String,Object> {
	private static final long serialVersionUID = 1L;

	public static final String ARGS = "couplingArgs";

	public Context() {
		super();
	}

	public Context(String key, Object value) {
		put(key, value);
	}
}
