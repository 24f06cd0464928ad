/*
 * Builds one ITEM row from an `Item` element. ID becomes an integer, ACTIVE goes through
 * `extractDbBoolean`, and UPDATED joins the separate Date and Time texts via `parseDate`.
 */
package example;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.transform.AbstractXmlToJdbcMapTransform;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * The example application's mapping of an Item element to a row of ITEM.
 */
public class ItemTransform extends AbstractXmlToJdbcMapTransform {

	@Override
	protected Map<String, Object> mapXml(Context context, Element element) {
		Map<String, Object> row = new HashMap<String, Object>();
		// `extractText` gives null for a missing child, so a missing or non-numeric Id throws
		// `NumberFormatException`.
		row.put("ID", Integer.valueOf(extractText("Id", element)));
		row.put("NAME", extractText("Name", element));
		row.put("ACTIVE", extractDbBoolean("Active", element));
		row.put("UPDATED", parseDate(extractText("Date", element), extractText("Time", element)));
		return row;
	}
}
