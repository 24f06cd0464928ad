/*
 * Contract for anything that can be run against a Context, such as single or compound couplings.
 */
package com.brivatix.stores.integration;

public interface ICoupling {
	
	public void connect(Context coupleMap);
}
