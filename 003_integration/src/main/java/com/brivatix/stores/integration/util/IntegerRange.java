/*
 * Holds an inclusive integer range, where contains is true when a value lies between both bounds.
 */
package com.brivatix.stores.integration.util;

public class IntegerRange {

	private Integer from = null;
	private Integer to = null;
	
	public IntegerRange(Integer from, Integer to) {
		this.from = from;
		this.to = to;
	}
	
	public boolean contains(Integer value) {
		return from.compareTo(value) <= 0 && to.compareTo(value) >= 0;
	}
	
}
