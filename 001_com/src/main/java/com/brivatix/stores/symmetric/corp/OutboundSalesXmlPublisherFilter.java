package com.brivatix.stores.symmetric.corp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;

import org.jumpmind.db.model.Table;
import org.jumpmind.symmetric.integrate.XmlPublisherDatabaseWriterFilter;
import org.jumpmind.symmetric.io.data.CsvData;
import org.jumpmind.symmetric.io.data.DataContext;

/**
 * SymmetricDS's XML publisher filter for outbound sales: the rows of the tables to publish as a
 * group become one XML document per transaction, published when the batch completes. The
 * transaction type of the TR_TRN row is kept in the context for the publisher.
 */
public class OutboundSalesXmlPublisherFilter extends XmlPublisherDatabaseWriterFilter {

	@Override
	public boolean beforeWrite(DataContext context, Table table, CsvData data) {
		int typeColumn = table.getColumnIndex(Constants.FIELD_TRANSACTION_TYPE_CODE);
		String[] values = data.getParsedData(CsvData.ROW_DATA);
		if (table.getName().equalsIgnoreCase(Constants.TABLE_TRANSACTION) && typeColumn >= 0 && values != null) {
			context.put(Constants.FIELD_TRANSACTION_TYPE_CODE, values[typeColumn]);
		}
		return super.beforeWrite(context, table, data);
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
