/*
 * STAND-IN for IBM MQ's com.ibm.mq.MQQueue (no queue manager can be had here). Compiled only with
 * the tests and the README's example run, never into the module's jar. A queue is a folder with one
 * file per message; its current depth is the number of files there.
 */
package com.ibm.mq;

import java.io.File;

public class MQQueue {

	private final File dir;
	private final int maximumDepth;
	private boolean open = true;

	/**
	 * Package-private, so queues are obtained only through accessQueue.
	 */
	MQQueue(File dir, int maximumDepth) {
		this.dir = dir;
		this.maximumDepth = maximumDepth;
	}

	public int getCurrentDepth() {
		if (!open) {
			throw new IllegalStateException("MQRC_HOBJ_ERROR (2019): queue closed");
		}
		// Every entry in the folder counts as a message, sub-folders included.
		return dir.listFiles().length;
	}

	public int getMaximumDepth() {
		return maximumDepth;
	}

	/**
	 * Only getCurrentDepth checks open; getMaximumDepth still answers after close.
	 */
	public void close() {
		open = false;
	}
}
