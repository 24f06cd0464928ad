/*
 * Contract for turning any object into a string form.
 */
package com.brivatix.stores.integration;

public interface IFormatter {
	
	public String format(Object obj);
}
