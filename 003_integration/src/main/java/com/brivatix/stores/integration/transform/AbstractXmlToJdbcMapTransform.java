/*
 * Base for transforms that turn a JDOM element into a map of column values for JDBC. transform
 * checks that the element's name equals the configured parent tag, then delegates to the
 * subclass's mapXml. The protected helpers read child text, flags and timestamps for that mapping.
 */
package com.brivatix.stores.integration.transform;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.ITransform;
import com.brivatix.stores.integration.TransformException;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.jdom.Element;

public abstract class AbstractXmlToJdbcMapTransform implements ITransform<Element, Map<String, Object>> {
	
	/**
	 * DateUtils.parseDate tries these patterns in order and uses the first one that parses the
	 * whole joined string.
	 */
	public static final String[] TIMESTAMP_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd" };
			
	private String parentXmlTag;
	
	public boolean isTransformable(Object data) {
		return data instanceof Element;
	}
	
	public void reset() {		
	}

	public Map<String, Object> transform(Context context, Element element) {
		String name = element.getName();
		// parentXmlTag must be set before the first call; an element with any other name throws
		// IllegalStateException instead of being skipped.
		if(parentXmlTag.equals(name)) {
			return mapXml(context, element);
		}
		else {
			throw new IllegalStateException("The XML element " + name + " did not match the expected XML element of " + parentXmlTag);
		}
	}
	
	protected abstract Map<String, Object> mapXml(Context context, Element element);

	public void setParentXmlTag(String parentXmlTag) {
		this.parentXmlTag = parentXmlTag;
	}
	
	protected Date parseDate(String date, String time)
	{
		// If either part is blank the result is null, so a missing timestamp maps to null rather
		// than an error.
		if (!StringUtils.isBlank(date) && !StringUtils.isBlank(time))
		{
			StringBuilder builder = new StringBuilder(date);
			builder.append(" ");
			builder.append(time);
			
			try
			{
				return DateUtils.parseDate(builder.toString(), TIMESTAMP_PATTERNS);
			}
			catch (ParseException e)
			{
				throw new TransformException("Could not parse the date " + builder);
			}
		}
		else
		{
			return null;
		}
	}

	protected String extractText(String elementname, Element element)
	{
		// getChild finds only a direct child with this name, and getValue joins the text of all
		// its descendants.
		Element child = element.getChild(elementname);
		if (child != null)
			return child.getValue();
		else
			return null;
	}
	
	/**
	 * Convert the data to 1 = true,  0 = false (database style boolean)
	 * @param elementname
	 * @param element
	 * @return must be 1 or 0
	 */
	protected String extractDbBoolean(String elementname, Element element)
	{
		Element child = element.getChild(elementname);
		if (child != null) {
			String value = child.getValue();
			// Only exactly "Y" or "1" gives "1"; "y", "true", blank text or a missing child all
			// give "0".
			if (!StringUtils.isBlank(value) && (value.equals("Y") || value.equals("1"))) {
				return "1";
			}
		}
		return "0";
	}
}
