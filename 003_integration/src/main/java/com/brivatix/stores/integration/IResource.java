/*
 * Lifecycle shared by readers and writers: opened with a Context before use, closed afterwards.
 */
package com.brivatix.stores.integration;

public interface IResource {
	
	public void open(Context context);
	
	public void close();
}
