package com.brivatix.stores.integration;

import java.util.ArrayList;
import java.util.List;

/** Test helper: reads the items it holds, writes by adding to them; fail makes next, write and close throw. */
public class Rec implements IReader<Object>, IWriter<Object> {
	public final List<Object> items = new ArrayList<Object>();
	public boolean fail, closed;
	private int next;

	/**
	 * Resets the cursor so the same Rec can be read again.
	 */
	public void open(Context context) { next = 0; closed = false; }
	/**
	 * closed is set before the throw, so tests see it even when close fails.
	 */
	public void close() { closed = true; if (fail) throw new IllegalStateException("close"); }
	public boolean hasNext() { return next < items.size(); }
	/**
	 * hasNext ignores fail, so a failing Rec still reports its items.
	 */
	public Object next() { if (fail) throw new IllegalStateException("next"); return items.get(next++); }
	public void remove() { }
	public void write(Object data) { if (fail) throw new IllegalStateException("write"); items.add(data); }
}
