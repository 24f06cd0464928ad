package com.brivatix.stores.symmetric.corp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jdom2.Element;
import org.jumpmind.symmetric.integrate.XmlPublisherDatabaseWriterFilter;
import org.jumpmind.util.Context;

/**
 * SymmetricDS's XML publisher filter for outbound sales: the rows of the tables to publish as a
 * group become one XML document per transaction, published when the batch completes. Each
 * document is published with the transaction type of its own TR_TRN row in the context for the
 * publisher.
 */
public class OutboundSalesXmlPublisherFilter extends XmlPublisherDatabaseWriterFilter {

	@Override
	protected void finalizeXmlAndPublish(Context context) {
		Map<String, Element> documents = getXmlCache(context);
		// Iterates over a copy, because the loop empties and refills the cache itself while going
		// through it.
		for (Map.Entry<String, Element> document : new HashMap<String, Element>(documents).entrySet()) {
			// While super publishes, the cache holds only this document, so each transaction goes
			// out on its own, with its own type in the context.
			documents.clear();
			documents.put(document.getKey(), document.getValue());
			context.put(Constants.FIELD_TRANSACTION_TYPE_CODE, transactionType(document.getValue()));
			super.finalizeXmlAndPublish(context);
		}
	}

	/**
	 * The TY_TRN of the document's TR_TRN row, or null when it has none.
	 */
	private static String transactionType(Element document) {
		String type = null;
		for (Element row : document.getChildren("row")) {
			if (Constants.TABLE_TRANSACTION.equalsIgnoreCase(row.getAttributeValue("entity"))) {
				for (Element column : row.getChildren("data")) {
					if (Constants.FIELD_TRANSACTION_TYPE_CODE.equalsIgnoreCase(column.getAttributeValue("key"))) {
						// With several TR_TRN rows or several matching columns, the last one read
						// wins.
						type = column.getText();
					}
				}
			}
		}
		return type;
	}

	public Set<String> getTableNamesToPublishAsGroup() {
		return tableNamesToPublishAsGroup;
	}

	/**
	 * Rounds a money value to the given scale, half up.
	 */
	public static BigDecimal round(BigDecimal value, int scale) {
		return value.setScale(scale, RoundingMode.HALF_UP);
	}
}
