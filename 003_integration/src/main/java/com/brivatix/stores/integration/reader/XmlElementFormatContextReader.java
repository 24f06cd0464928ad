/*
 * Variant whose open parses the coupling argument with XmlUtil.readXml and matches elements across
 * the whole document, skipping removal and both hooks.
 */
package com.brivatix.stores.integration.reader;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.util.XmlUtil;

import org.jdom.Document;
import org.jdom.filter.ElementFilter;

public class XmlElementFormatContextReader extends XmlElementFromParameterReader {

	@Override
	public void open(Context context) {
		// get the xml from the context
		Document doc = XmlUtil.readXml((String)((Object[])context.get("couplingArgs"))[parameterIndex]);
		elements = doc.getDescendants(new ElementFilter(xmlElementName));
	}

}
