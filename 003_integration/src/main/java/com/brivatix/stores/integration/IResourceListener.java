/*
 * Hooks invoked after a resource is opened and after it is closed, each given the Context.
 */
package com.brivatix.stores.integration;

public interface IResourceListener {
	
	public void afterOpen(Context context);
	
	public void afterClose(Context context);
}
