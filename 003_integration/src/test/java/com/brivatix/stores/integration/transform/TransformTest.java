/*
 * Builds transforms directly, without Spring. It checks `StringTemplateTransform` substitution and
 * escaping, `NullTransform` concatenation, the element helpers of `AbstractXmlToJdbcMapTransform`,
 * and the zero-fill helpers and operation map of `AbstractJdbcMapTransform`.
 */
package com.brivatix.stores.integration.transform;

import static org.junit.jupiter.api.Assertions.*;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.TransformException;
import com.brivatix.stores.integration.formatter.LeftPadFormatter;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

class TransformTest {

	@Test
	void stringTemplateEscapesFormatsAndPrefixesTheFirstOutput() {
		StringTemplateTransform t = new StringTemplateTransform();
		// Each `%KEY%` takes that key's value. N goes through the four-wide '0' pad and gives
		// 0007, a null Z becomes empty, and X, absent from the map, stays as `%X%`.
		t.setTemplate("%V%|%N%|%Z%|%X%");
		t.setFirstTimeString("H:");
		LeftPadFormatter pad = new LeftPadFormatter();
		pad.setSize(4);
		pad.setPadChar('0');
		t.setFormatters(Map.of("N", pad));
		Map<String, Object> data = new HashMap<String, Object>(Map.of("V", " a,b 'c' \"d\" & e ", "N", 7));
		data.put("Z", null);
		// With default escaping the comma becomes a space, both kinds of quote are dropped, &
		// becomes `&amp;` and outer spaces are trimmed. H: prefixes only the first output.
		assertEquals("H:a b c d &amp; e|0007||%X%", t.transform(null, data));
		assertEquals("a b c d &amp; e|0007||%X%", t.transform(null, data));
		// After `reset` the next output carries the first-time prefix again.
		t.reset();
		t.setEscapeForXmlCharacterData(false);
		t.setEscapeCommaForXmlCharacterData(false);
		t.setEscapeQuotesForXmlCharacterData(false);
		// With all three escapes off, the text stays as it was apart from the trim.
		assertEquals("H:a,b 'c' \"d\" & e|0007||%X%", t.transform(null, data));
		t.setExecKey("V");
		// Once an exec key is set, only data containing key V is transformable.
		assertTrue(t.isTransformable(data));
		assertFalse(t.isTransformable(Map.of("N", 1)));
	}

	@Test
	void nullTransformConcatenatesMapsHoldingItsKey() {
		NullTransform t = new NullTransform();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("A", "x");
		data.put("B", 1);
		// Values are joined in map iteration order, so the `LinkedHashMap` puts x before 1.
		assertEquals("x1", t.transform(null, data));
		t.setExecKey("C");
		assertFalse(t.isTransformable(data));
		// A map lacking exec key C is rejected, and so is a value that is not a map.
		assertFalse(t.isTransformable("x"));
	}

	@Test
	void xmlToJdbcMapHelpers() {
		AbstractXmlToJdbcMapTransform t = new AbstractXmlToJdbcMapTransform() {
			protected Map<String, Object> mapXml(Context context, Element element) {
				return Map.of("ID", extractText("Id", element));
			}
		};
		t.setParentXmlTag("Item");
		Element item = new Element("Item").addContent(new Element("Id").setText("4"))
				.addContent(new Element("Y").setText("Y")).addContent(new Element("L").setText("y"));
		assertEquals(Map.of("ID", "4"), t.transform(null, item));
		// An element whose name differs from the parent tag Item is refused with
		// `IllegalStateException`.
		assertThrows(IllegalStateException.class, () -> t.transform(null, new Element("Other")));
		assertNull(t.extractText("None", item));
		// Y gives 1, while lowercase y and an absent child both give 0.
		assertEquals(List.of("1", "0", "0"), List.of(t.extractDbBoolean("Y", item), t.extractDbBoolean("L", item), t.extractDbBoolean("None", item)));
		assertEquals(Timestamp.valueOf("2024-05-01 10:15:00").getTime(), t.parseDate("2024-05-01", "10:15:00").getTime());
		// A time of only spaces yields null rather than a timestamp.
		assertNull(t.parseDate("2024-05-01", " "));
		assertThrows(TransformException.class, () -> t.parseDate("yesterday", "noon"));
	}

	@Test
	void jdbcMapZeroFillsAndOperations() {
		assertEquals("00042", AbstractJdbcMapTransform.leftZeroFill("42", 5));
		// Too-long input keeps its rightmost digits (1234567 to 4567). Short input is zero-filled
		// on the left.
		assertEquals("4567", AbstractJdbcMapTransform.fitToDigitsLeftZeroFill("1234567", 4));
		assertEquals("0042", AbstractJdbcMapTransform.fitToDigitsLeftZeroFill("42", 4));
		JdbcOperation first = new JdbcOperation(), second = new JdbcOperation();
		first.setOperationName("insert");
		first.setSqlStatement("old");
		second.setOperationName("insert");
		second.setSqlStatement("INSERT");
		AbstractJdbcMapTransform t = new AbstractJdbcMapTransform() { };
		// Both operations are named insert, and the later one wins, so the map holds insert to
		// INSERT.
		t.setJdbcOperations(List.of(first, second));
		assertEquals(Map.of("insert", "INSERT"), t.jdbcStatementMap);
	}
}
