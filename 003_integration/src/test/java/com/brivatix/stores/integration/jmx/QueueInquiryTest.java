/*
 * Lays out a queue manager QM9 as a folder under the temp directory named by `mq.stub.dir`. Queue
 * A holds two message files with max depth 7, and B is empty with max depth 3. The test then
 * checks the report lines `QueueInquiry` gives.
 */
package com.brivatix.stores.integration.jmx;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs on the IBM MQ stand-in of stubs/, a queue manager kept in a folder. */
class QueueInquiryTest {

	@Test
	void reportsDepthsUntilAQueueFails(@TempDir Path dir) throws Exception {
		Path qm = Files.createDirectories(dir.resolve("QM9"));
		Files.writeString(qm.resolve("qmgr.properties"), "A.MAXDEPTH=7\nB.MAXDEPTH=3\n");
		Files.createDirectories(qm.resolve("B"));
		Files.writeString(Files.createDirectories(qm.resolve("A")).resolve("1"), "m");
		Files.writeString(qm.resolve("A").resolve("2"), "m");
		System.setProperty("mq.stub.dir", dir.toString());
		QueueInquiry inquiry = new QueueInquiry();
		inquiry.setHostname("localhost");
		inquiry.setPort("1414");
		inquiry.setQueueManager("QM9");
		// MISSING has no folder and the report stops there, so the second A is never reported.
		inquiry.setQueueList(List.of("A", "B", "MISSING", "A"));
		assertEquals(List.of("A: 2 (current) / 7 (max) messages.", "B: 0 (current) / 3 (max) messages."), inquiry.getResponseList());
		// A non-numeric port yields an empty list rather than an exception.
		inquiry.setPort("x");
		assertEquals(List.of(), inquiry.getResponseList());
	}
}
