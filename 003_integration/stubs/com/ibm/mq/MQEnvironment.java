/*
 * STAND-IN for IBM MQ's com.ibm.mq.MQEnvironment (no queue manager can be had here). Compiled only
 * with the tests and the README's example run, never into the module's jar. Holds the client
 * settings QueueInquiry sets; MQQueueManager names them in its errors.
 */
package com.ibm.mq;

import java.util.Hashtable;

public class MQEnvironment {
	/**
	 * Static and process-wide: the last value set wins. Hostname and port appear only in error
	 * text.
	 */
	public static String hostname;
	public static int port;
	public static String channel;
	public static Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
}
