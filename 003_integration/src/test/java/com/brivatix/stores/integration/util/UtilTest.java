/*
 * Checks XmlUtil formatting and parse errors, IntegerRange bounds, and the sequence bean from
 * jobs.xml.
 */
package com.brivatix.stores.integration.util;

import static org.junit.jupiter.api.Assertions.*;

import com.brivatix.stores.integration.JobsTest;
import com.brivatix.stores.integration.ReaderException;

import org.junit.jupiter.api.Test;

class UtilTest extends JobsTest {

	@Test
	void xmlUtilFormatsRootOnlyAndWrapsParseErrors() {
		// The XML declaration and newline are dropped and only the root element is kept.
		assertEquals("<a><b>x</b></a>", XmlUtil.formatXml("<?xml version=\"1.0\"?>\n<a><b>x</b></a>"));
		assertThrows(ReaderException.class, () -> XmlUtil.readXml("<a>"));
	}

	@Test
	void integerRangeIncludesBothBounds() {
		IntegerRange range = new IntegerRange(3, 5);
		assertTrue(range.contains(3) && range.contains(5));
		assertFalse(range.contains(2) || range.contains(6));
	}

	@Test
	void sequenceGeneratorCreatesReadsAndRemoves() {
		SequenceGenerator seq = bean("sequence");
		seq.create("T");
		// As configured in jobs.xml the first value is 10 and each `nextVal` adds 5. `currentVal`
		// returns the last value without advancing. Removing and recreating starts over at 10.
		assertEquals(10, seq.nextVal("T"));
		assertEquals(15, seq.nextVal("T"));
		assertEquals(15, seq.currentVal("T"));
		seq.remove("T");
		seq.create("T");
		assertEquals(10, seq.nextVal("T"));
		seq.remove("T");
	}
}
