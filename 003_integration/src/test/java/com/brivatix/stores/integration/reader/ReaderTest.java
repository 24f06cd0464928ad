/*
 * Drives reader beans from jobs.xml through `drain`: XML readers over an Item document, JDBC
 * readers that take parameters from the `Context`, a push-back reader and a transform reader. A
 * hand-built `TransformReader` over a failing `Rec` checks error wrapping.
 */
package com.brivatix.stores.integration.reader;

import static org.junit.jupiter.api.Assertions.*;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IReader;
import com.brivatix.stores.integration.JobsTest;
import com.brivatix.stores.integration.ReaderException;
import com.brivatix.stores.integration.Rec;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

class ReaderTest extends JobsTest {

	/**
	 * Passes the XML as the ARGS parameter and keeps each element's `getValue`, which is the
	 * joined text of it and all its descendants.
	 */
	private List<String> values(String reader, String xml) {
		return drain(this.<IReader<?>>bean(reader), args(xml)).stream()
				.map(e -> ((Element) e).getValue()).collect(Collectors.toList());
	}

	@Test
	void xmlReadersRemoveElementsOrSearchTheWholeDocument() {
		String xml = "<Item><Item>1<Note><Item>n</Item></Note></Item><Item>2</Item></Item>";
		// The first value is 1, not 1n, so the nested Item under Note is no longer inside it when
		// read.
		assertEquals(List.of("1", "2"), values("xmlReader", xml));
		// `xmlFormatReader` yields every Item at any depth in document order, root first: 1n2, 1n,
		// n, 2.
		assertEquals(List.of("1n2", "1n", "n", "2"), values("xmlFormatReader", xml));
		assertThrows(ReaderException.class, () -> values("xmlFormatReader", "<Item>"));
	}

	@Test
	void jdbcReadersFormatSqlAndTakeParamsFromContext() {
		// The Object array under `CONTEXT_DYNAMIC_PARAMS` supplies the bound values. With 1, the
		// bean's query returns only the row named three.
		Context context = new Context(JdbcReader.CONTEXT_DYNAMIC_PARAMS, new Object[] { 1 });
		assertEquals(List.of(Map.of("NAME", "three")), drain(this.<IReader<?>>bean("jdbcReader"), context));
		IReader<?> named = bean("namedReader");
		// With no parameters in the context the named reader returns the row named two. Passing 3
		// switches it to three.
		assertEquals(List.of(Map.of("NAME", "two")), drain(named, new Context()));
		assertEquals(List.of(Map.of("NAME", "three")), drain(named, new Context(JdbcNamedParameterReader.CONTEXT_DYNAMIC_PARAMS, new Object[] { 3 })));
	}

	@Test
	void pushBackReaderRereadsOneRow() {
		SinglePushBackJdbcReader reader = bean("pushBackReader");
		reader.open(new Context());
		assertEquals(Map.of("ID", 1), reader.next());
		// `undoNext` right after `next` makes that same row come back once.
		reader.undoNext();
		assertTrue(reader.hasNext());
		assertEquals(Map.of("ID", 1), reader.next());
		assertEquals(Map.of("ID", 2), reader.next());
		assertTrue(reader.hasNext());
		// pushed back after hasNext moved on: that row again, then the one hasNext found
		reader.undoNext();
		assertEquals(Map.of("ID", 2), reader.next());
		assertTrue(reader.hasNext());
		assertEquals(Map.of("ID", 3), reader.next());
		assertFalse(reader.hasNext());
		reader.close();
		// `undoNext` on a reader that was never opened or read throws `IllegalStateException`.
		assertThrows(IllegalStateException.class, () -> new SinglePushBackJdbcReader().undoNext());
	}

	@Test
	void transformReaderTransformsAndWrapsReaderErrors() {
		assertEquals(List.of("[a]"), drain(this.<IReader<?>>bean("transformReader"), new Context()));
		Rec failing = new Rec();
		failing.items.add("a");
		failing.fail = true;
		TransformReader reader = new TransformReader();
		reader.setReader(failing);
		reader.open(new Context());
		// The `Rec` throws `IllegalStateException` with message "next". `TransformReader` wraps it
		// in a `ReaderException` with the same message and the original as cause.
		ReaderException ex = assertThrows(ReaderException.class, reader::next);
		assertEquals("next", ex.getMessage());
		assertInstanceOf(IllegalStateException.class, ex.getCause());
	}
}
