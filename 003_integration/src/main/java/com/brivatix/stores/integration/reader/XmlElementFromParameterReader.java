/*
 * Reads one XML string from the context's coupling arguments and parses it with JDOM. It can strip
 * every element with a given name, then hands out the remaining elements with the target name one
 * at a time. Callers run open first and then loop on hasNext and next; open must run again before
 * each new pass because the iterator is built there. Subclasses can inspect or edit the parsed
 * document just before and just after removal.
 */
package com.brivatix.stores.integration.reader;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IReader;
import com.brivatix.stores.integration.ReaderException;
import com.brivatix.stores.integration.XmlMessageRouter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

public class XmlElementFromParameterReader implements IReader<Element> {
	static final Log logger = LogFactory.getLog(XmlMessageRouter.class);

	/**
	 * Position, in the context's couplingArgs array, of the XML string to read.
	 */
	protected Integer parameterIndex;
	protected String xmlElementName;
	protected String removeElementName;
	/**
	 * Transient, as the JDOM Elements are not to be serialized.
	 */
	transient Iterator<Element> elements;

	/**
	 * Set once hasNext has returned true since the last open, so the missing-element warning is
	 * logged only while nothing has been found.
	 */
	boolean atLeastOneElement = false;

	public boolean hasNext() {
		boolean hasNext = elements != null && elements.hasNext();
		if (!hasNext && !atLeastOneElement) {
			logger.warn("Could not find expected XML element: " + xmlElementName);
		} else {
			atLeastOneElement = true;
		}
		return hasNext;
	}

	public Element next() {
		return elements.next();
	}

	public void remove() {
		// no-op
	}

	public void close() {
		// no-op
	}

	public void open(Context context) {
		atLeastOneElement = false;
		// get the xml from the context
		String xml = (String)((Object[])context.get("couplingArgs"))[parameterIndex];
		StringReader stringReader = new StringReader(xml);
		SAXBuilder saxBuilder = new SAXBuilder();
		// do not resolve external entities or DTDs
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc;
		try {
			doc = saxBuilder.build(stringReader);
			documentBeforeRemove(context, doc);
			if (removeElementName != null) {  // nothing to remove when unset
				Iterator<Element> selectToRemove = doc.getDescendants(new ElementFilter(removeElementName));
				// Matches are gathered first and detached afterwards, so the tree is not changed
				// while its descendants iterator is still being walked.
				List<Element> toRemove = new ArrayList<Element>();
				// iterate through elements to remove
				while(selectToRemove.hasNext()) {
					Element removeMe = selectToRemove.next();
					toRemove.add(removeMe);
				}
				// actually remove the element
				for(Element removeMe : toRemove) {
					removeMe.getParent().removeContent(removeMe);
				}
			}
			documentAfterRemove(context, doc);
			// Searches below the root, so the root element itself is not returned even when its
			// name matches.
			elements = doc.getRootElement().getDescendants(new ElementFilter(xmlElementName));
		} catch (JDOMException e) {
			throw new ReaderException("Trouble parsing xml document", e);
		} catch (IOException e) {
			throw new ReaderException("Trouble parsing xml document", e);
		}
	}

	protected void documentBeforeRemove(Context context, Document xmlDocument) {
		// can be overridden by subclasses
	}

	protected void documentAfterRemove(Context context, Document xmlDocument) {
		// can be overridden by subclasses
	}

	public void setParameterIndex(Integer parameterIndex) {
		this.parameterIndex = parameterIndex;
	}

	public void setXmlElementName(String xmlElementName) {
		this.xmlElementName = xmlElementName;
	}

	public void setRemoveElementName(String removeElementName) {
		this.removeElementName = removeElementName;
	}
}
