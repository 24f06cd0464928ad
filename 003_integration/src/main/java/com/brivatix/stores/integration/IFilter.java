package com.brivatix.stores.integration;

/**
 * This filter is used for determining if an item should be included.
 * 
 */
public interface IFilter <E>{

	/**
	 * Returns false to drop the item before any transform or write.
	 */
	public boolean include(E t);
}
