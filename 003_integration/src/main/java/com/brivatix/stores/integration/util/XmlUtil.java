/*
 * Parses XML text into a JDOM Document with external entities and external DTD loading switched
 * off. It can also turn XML text or an element back into a string. Parse failures surface as
 * ReaderException.
 */
package com.brivatix.stores.integration.util;

import com.brivatix.stores.integration.ReaderException;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class XmlUtil {

	public static Document readXml(String xml) {
		StringReader stringReader = new StringReader(xml);
		SAXBuilder saxBuilder = new SAXBuilder();
		// do not resolve external entities or DTDs
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			// Both parse errors and I/O errors are wrapped in ReaderException with the same
			// message, so callers handle a single unchecked type.
			return saxBuilder.build(stringReader);
		} catch (JDOMException e) {
			throw new ReaderException("Trouble parsing xml document", e);
		} catch (IOException e) {
			throw new ReaderException("Trouble parsing xml document", e);
		}
	}
	
	/**
	 * The text is re-parsed, and only the root element is serialized, so anything outside the root
	 * element is not in the result.
	 */
	public static String formatXml(String xml) {
		Document doc = readXml(xml);
		Element element = doc.getRootElement();
		return formatXml(element);
	}
	
	public static String formatXml(Element element) {
		return new XMLOutputter().outputString(element);
	}
	
}
