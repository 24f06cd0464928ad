package com.brivatix.stores.integration.transform;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IFormatter;
import com.brivatix.stores.integration.ITransform;

import java.util.Map;

/**
 * A simple String template transform.
 * 
 * The replacement variable name is surrounded with the Percent Sign (%).
 * 
 * For example, given that the incoming Map contains a key called setNumber, you would put a 
 * setNumber placeholder in the template: 
 *  	<setNumber>%setNumber%</setNumber>
 *  
 * By default values are trimmed, commas are replaced with spaces, quotes are removed and
 * ampersands are escaped; each of these can be turned off.  An IFormatter registered for a
 * key in the formatters map replaces the default trimming for that key.
 *
 */
public class StringTemplateTransform implements ITransform<Map<String, Object>, String> {
	protected String template;
	protected Map<String, IFormatter> formatters;
	protected String execKey;
	/**
	 * Put before the first output after construction or reset, for example a header.
	 */
	protected String firstTimeString = "";
	protected boolean firstTimeOutput = true;
	boolean escapeForXmlCharacterData = true;
	boolean escapeCommaForXmlCharacterData = true;
	boolean escapeQuotesForXmlCharacterData = true;
	
	/**
	 * Trims; a null value stays null and finally becomes an empty string.
	 */
	private final IFormatter DEFAULT_FORMATTER = 
		new IFormatter() {
	        public String format(Object value)
	        {
	            if (value != null) {
	                return value.toString().trim();
	            } else {
	                return null;
	            }
	        }
		};
	
	public boolean isTransformable(Object data) {
		return data instanceof Map && (execKey == null || ((Map<?,?>)data).containsKey(execKey));
	}
	
	public String transform(Context context, Map<String, Object> data) {
		String xml = this.template;
    	// Placeholders without a matching key stay in the output unchanged.
    	for(String key : data.keySet()) {
    		// Each pass works on the text left by the previous one, so a value that itself
    		// contains another key's placeholder can be replaced again.
    		xml = xml.replace("%"+ key +"%", format(key, data.get(key)));
    	}
		// The prefix is written once per run; reset makes the next output carry it again.
		if(firstTimeOutput) {
			xml = firstTimeString + xml;
			firstTimeOutput = false;
		}
		return xml;
	}
	
	public void reset() {
		firstTimeOutput = true;
	}

	protected String format(String key, Object data) {
		// A registered formatter only replaces the trimming; the comma, quote and ampersand rules
		// still apply afterward.
		IFormatter formatter = (formatters != null) ? formatters.get(key) : null;
		if(formatter == null) {
			formatter = DEFAULT_FORMATTER;
		}
		String content = formatter.format(data);
        if(content != null && escapeCommaForXmlCharacterData) {
        	// Commas become spaces, e.g. "1,000" becomes "1 000".
        	content = content.replaceAll(",", " ");
        }
        if(content != null && escapeQuotesForXmlCharacterData) {
        	content = content.replaceAll("'", "");
        	content = content.replaceAll("\"", "");
        	
        }
        return formatForXml(content);
	}
	
	protected String formatForXml(String content) {
		// escape the ampersand (&)
		if(content != null && escapeForXmlCharacterData) {
			// Only ampersands are escaped; angle brackets pass through as is.
			return content.replaceAll("&", "&amp;");
		}
		return (content != null) ? content : "";
	}
	
	public void setTemplate(String xmlTemplate) {
		this.template = xmlTemplate;
	}
	
	public void setFormatters(Map<String, IFormatter> formatters) {
		this.formatters = formatters;
	}
	

	public void setExecKey(String execKey) {
		this.execKey = execKey;
	}

	public String getFirstTimeString() {
		return firstTimeString;
	}

	public void setFirstTimeString(String firstTimeString) {
		this.firstTimeString = firstTimeString;
	}

	public void setEscapeForXmlCharacterData(boolean escapeForXmlCharacterData) {
		this.escapeForXmlCharacterData = escapeForXmlCharacterData;
	}

	public void setEscapeCommaForXmlCharacterData(
			boolean escapeCommaForXmlCharacterData) {
		this.escapeCommaForXmlCharacterData = escapeCommaForXmlCharacterData;
	}

	public void setEscapeQuotesForXmlCharacterData(
			boolean escapeQuotesForXmlCharacterData) {
		this.escapeQuotesForXmlCharacterData = escapeQuotesForXmlCharacterData;
	}
	
}
