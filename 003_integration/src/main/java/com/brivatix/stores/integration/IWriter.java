/*
 * Writable resource: opened with a Context, given one object per write call, then closed.
 */
package com.brivatix.stores.integration;

public interface IWriter<F> extends IResource {

	public void write(F object);
}
