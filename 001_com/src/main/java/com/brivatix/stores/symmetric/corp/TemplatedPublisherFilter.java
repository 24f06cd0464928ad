package com.brivatix.stores.symmetric.corp;

import java.text.ParseException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jumpmind.db.model.Table;
import org.jumpmind.db.sql.DmlStatement;
import org.jumpmind.symmetric.integrate.TemplatedPublisherDataLoaderFilter;
import org.jumpmind.symmetric.io.data.CsvData;
import org.jumpmind.symmetric.io.data.DataContext;

/**
 * SymmetricDS's templated publisher filter, with formatters that see the whole row: each loaded
 * row of the table is turned into text from the content template, and the batch's text (header,
 * contents, footer) is published through the IPublisher when the batch completes.
 */
public class TemplatedPublisherFilter extends TemplatedPublisherDataLoaderFilter {

	protected final Log logger = LogFactory.getLog(getClass());

	private Map<String, IFormat> columnNameToFormatter;

	/**
	 * Formats one column's value; the table and the row's values are given so a format can read
	 * other columns of the same row.
	 */
	public interface IFormat {
		String format(Table table, String[] allData, String data) throws ParseException;
	}

	@Override
	protected String fillOutTemplate(Table table, CsvData data, String template, DataContext context) {
		// The CSV event type maps to a DmlType by name; a type with no DmlType of that name makes
		// valueOf throw IllegalArgumentException.
		return fillOutTemplate(DmlStatement.DmlType.valueOf(data.getDataEventType().name()), template, table,
				data.getParsedData(CsvData.ROW_DATA), data.getParsedData(CsvData.PK_DATA));
	}

	/**
	 * Replaces each %COLUMN% placeholder with the column's value, passed through the column's
	 * formatter where one is set; a null value becomes an empty string. A delete fills the key
	 * columns from the keys.
	 */
	protected String fillOutTemplate(DmlStatement.DmlType dmlType, String template, Table table, String[] data,
			String[] keys) {
		String[] columnNames = table.getColumnNames();
		String[] values = data;
		// On a delete, column names and values both come from the primary key, in the same order.
		// The formatter still gets the row data as allData.
		if (dmlType == DmlStatement.DmlType.DELETE) {
			columnNames = table.getPrimaryKeyColumnNames();
			values = keys;
		}
		// columnNames needs at least as many entries as values, or the loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < values.length; i++) {
			template = replace(template, columnNames[i], format(table, data, columnNames[i], values[i]));
		}
		return template;
	}

	protected String format(Table table, String[] allData, String columnName, String value) {
		// With no formatter map set, every value is passed through as it is.
		IFormat formatter = (columnNameToFormatter != null) ? columnNameToFormatter.get(columnName) : null;
		if (formatter != null) {
			try {
				value = formatter.format(table, allData, value);
			} catch (ParseException e) {
				// Wrapped unchecked so this method keeps the superclass's signature; the exception
				// leaves fillOutTemplate and the row's load fails.
				throw new RuntimeException(e);
			}
		}
		return value;
	}

	public void setColumnNameToFormatter(Map<String, IFormat> columnNameToFormatter) {
		this.columnNameToFormatter = columnNameToFormatter;
	}
}
