/*
 * Replays one stored transaction through the outbound sales filter. For each table the filter
 * publishes as a group, it reads column names from database metadata and selects the rows matching
 * business day, store, workstation and transaction number. Each row goes to the filter as an
 * INSERT. A single DataContext carries all rows, and batchComplete is called once at the end so
 * the filter can publish what it collected.
 */
package com.brivatix.stores.symmetric.corp;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.codec.binary.Base64;
import org.jumpmind.db.model.Table;
import org.jumpmind.db.util.BinaryEncoding;
import org.jumpmind.symmetric.io.data.Batch;
import org.jumpmind.symmetric.io.data.CsvData;
import org.jumpmind.symmetric.io.data.DataContext;
import org.jumpmind.symmetric.io.data.DataEventType;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * This is a class designed to publish the transactions that were not sent
 * to JMS due to down time or some other error.
 * 
 * To do this first type,
 * 
 *    publishFromDatabase("business-day", "store-id", "workstation-id", transaction-id);
 *
 */
public class OutboundSalesDatabasePublisher {

	protected final static DateTimeFormatter timestampFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	protected OutboundSalesXmlPublisherFilter outboundSalesXmlPublisherFilter;
	protected DataSource dataSource;
	/**
	 * This map is static, so every instance shares it; readColumnNames checks it first and falls
	 * back to database metadata when it has no entry.
	 */
	protected static Map<String, String[]> tableNameToColumnNames = new HashMap<String, String[]>();

	public void publishFromDatabase(String businessDay, String storeNumber, String workstationNumber,
			int sequenceNumber) {
		
		// One context serves every table and row, so everything beforeWrite collects is still
		// there at batchComplete.
		DataContext ctx = new DataContext();
		
		/*
		 * Get the transaction from the database
		 */
		Set<String> tableNames = outboundSalesXmlPublisherFilter.getTableNamesToPublishAsGroup();
		for (String tableName : tableNames) {

			String[] columnNames = readColumnNames(tableName);
			List<String[]> dataRowsForTable = readData(tableName, columnNames, businessDay, storeNumber,
					workstationNumber, sequenceNumber);

			for (String[] values : dataRowsForTable) {
				Table table = new Table(tableName);
				table.addColumns(columnNames);
				Batch batch = new Batch();
				// Each row gets a fresh batch whose source node id is republish;
				// OutboundSalesPublisher copies this into the NODE_ID message property.
				batch.setSourceNodeId("republish");
				batch.setBinaryEncoding(BinaryEncoding.BASE64);
				ctx.setBatch(batch);
				CsvData data = new CsvData(DataEventType.INSERT);
				data.putParsedData(CsvData.ROW_DATA, values);
				this.outboundSalesXmlPublisherFilter.beforeWrite(ctx, table, data);
			}
		}

		/* Publish the collected transaction */
		outboundSalesXmlPublisherFilter.batchComplete(ctx);
	}

	protected String[] readColumnNames(String tableName) {

		String[] columnNames = tableNameToColumnNames.get(tableName);

		if (columnNames == null) {
			JdbcTemplate template = new JdbcTemplate(dataSource);

			columnNames = template.execute(new ConnectionCallback<String[]>() {
				public String[] doInConnection(Connection con) throws SQLException, DataAccessException {
					ArrayList<String> columns = new ArrayList<String>();

					DatabaseMetaData meta = con.getMetaData();
					ResultSet rs = null;
					try {
						// Columns come only from the AFCOADM schema; a table absent there yields
						// an empty array, and readData then returns no rows.
						rs = meta.getColumns(null, "AFCOADM", tableName, null);
						while (rs.next()) {
							columns.add(rs.getString("COLUMN_NAME"));
						}
					} finally {
						JdbcUtils.closeResultSet(rs);
					}
					return columns.toArray(new String[columns.size()]);
				}
			});
		}

		return columnNames;
	}

	@SuppressWarnings("deprecation")
	protected List<String[]> readData(String tableName, final String[] columnNames, String businessDay,
			String storeNumber, String workstationNumber, int sequenceNumber) {
		List<String[]> rows = new ArrayList<String[]>();
		if (columnNames != null && columnNames.length > 0) {
			StringBuilder builder = new StringBuilder("select ");
			for (int i = 0; i < columnNames.length; i++) {
				String columnName = columnNames[i];
				if (i > 0) {
					builder.append(",");
				}
				builder.append(columnName);
			}
			// For columns A and B of table T, this builds select A,B from T where DC_DY_BSN=? and
			// ID_STR_RT=? and ID_WS=? and AI_TRN=?, and the values are bound in that order.
			builder.append(" from ").append(tableName).append(" where DC_DY_BSN=? and ID_STR_RT=? and ID_WS=?"
					+ " and AI_TRN=?");

			JdbcTemplate template = new JdbcTemplate(dataSource);

			// Spring deprecates this Object[] query overload, which is why the method suppresses
			// deprecation warnings.
			rows = template.query(builder.toString(), new Object[] { businessDay, storeNumber, workstationNumber,
					sequenceNumber }, new RowMapper<String[]>() {
				public String[] mapRow(ResultSet rs, int rowNum) throws SQLException {
					String[] data = new String[columnNames.length];
					// JDBC columns are 1-based, so column i fills slot i-1; the select lists
					// columns in columnNames order, which keeps values aligned with the Table
					// built in publishFromDatabase.
					for (int i = 1; i <= data.length; i++) {

						/*
						 * Binary columns are passed on Base64 encoded
						 */
						int type = rs.getMetaData().getColumnType(i);
						// BLOB bytes are Base64 encoded to match the BASE64 binary encoding set on
						// each batch; a null value stays null.
						if (type == Types.BLOB) {
							byte[] b = rs.getBytes(i);
							if (b != null) {
								data[i - 1] = new String(Base64.encodeBase64(b));
							}

						} else if (type == Types.TIMESTAMP) {
							Timestamp ts = rs.getTimestamp(i);
							if (ts != null) {
								// Timestamps are formatted to millisecond precision, and any finer
								// fraction is dropped.
								data[i - 1] = ts.toLocalDateTime().format(timestampFormatter);
							}
						} else {
							data[i - 1] = rs.getString(i);
						}

					}
					return data;
				}
			});

		}
		return rows;
	}

	public void setOutboundSalesXmlPublisherFilter(OutboundSalesXmlPublisherFilter outboundSalesXmlPublisherFilter) {
		this.outboundSalesXmlPublisherFilter = outboundSalesXmlPublisherFilter;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
