/*
 * STAND-IN for IBM MQ's com.ibm.mq.MQQueueManager (no queue manager can be had here). Compiled only
 * with the tests and the README's example run, never into the module's jar. The queue manager is a
 * folder, ${mq.stub.dir}/<name>: one sub-folder per queue holding one file per message, and
 * qmgr.properties giving each queue's maximum depth as <queue>.MAXDEPTH.
 */
package com.ibm.mq;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class MQQueueManager {

	private final File dir;
	private final Properties settings = new Properties();

	public MQQueueManager(String queueManagerName) throws IOException {
		// Without mq.stub.dir, queue managers are looked up in the working folder.
		dir = new File(System.getProperty("mq.stub.dir", "."), queueManagerName);
		if (!dir.isDirectory()) {
			throw new IOException("MQRC_Q_MGR_NAME_ERROR (2058): no queue manager " + queueManagerName + " at "
					+ MQEnvironment.hostname + ":" + MQEnvironment.port + " (" + dir + ")");
		}
		// qmgr.properties must exist, or FileReader throws before any queue can be accessed.
		Reader in = new FileReader(new File(dir, "qmgr.properties"));
		try {
			settings.load(in);
		} finally {
			// Closed even when load fails.
			in.close();
		}
	}

	public MQQueue accessQueue(String queueName, int openOptions) throws IOException {
		File queueDir = new File(dir, queueName);
		if (!queueDir.isDirectory()) {
			throw new IOException("MQRC_UNKNOWN_OBJECT_NAME (2085): " + queueName);
		}
		// A queue lacking a MAXDEPTH line fails with NullPointerException at trim; a non-number
		// fails with NumberFormatException.
		return new MQQueue(queueDir, Integer.parseInt(settings.getProperty(queueName + ".MAXDEPTH").trim()));
	}

	/**
	 * Nothing is held open, so there is nothing to release.
	 */
	public void disconnect() {
	}
}
