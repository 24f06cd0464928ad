/*
 * Watches incoming retail rows in a batch and pushes refunds back onto the original sales.
 * beforeWrite registers return transaction headers in a cache kept in the DataContext. It adds
 * tender rows to that header's buckets. It also applies returned quantities to the original sale
 * line items right away, inside the batch's transaction. When the batch is complete,
 * updateOriginalTenderBuckets subtracts each refund's buckets from the tender totals of its
 * originals, carrying any shortfall from one original to the next. The cache and the DC_RETURN
 * flag are then removed, so nothing carries over into the next batch. SQL text comes from the
 * injected sql map under the keys updateOriginalLineItemSql, selectOriginalRetailTransactionSql
 * and updateOriginalRetailTransactionSql.
 */
package com.brivatix.stores.symmetric.corp;

import com.brivatix.stores.symmetric.corp.model.ReturnTransaction;
import com.brivatix.stores.symmetric.corp.model.ReturnTransaction.TenderBucketType;
import com.brivatix.stores.symmetric.corp.model.TransactionId;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jumpmind.db.model.Table;
import org.jumpmind.db.sql.ISqlTransaction;
import org.jumpmind.db.sql.JdbcSqlTransaction;
import org.jumpmind.symmetric.ext.INodeGroupExtensionPoint;
import org.jumpmind.symmetric.io.data.CsvData;
import org.jumpmind.symmetric.io.data.DataContext;
import org.jumpmind.symmetric.io.data.DataEventType;
import org.jumpmind.symmetric.io.data.writer.DatabaseWriterFilterAdapter;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class ReturnSaleFilter extends DatabaseWriterFilterAdapter implements
		INodeGroupExtensionPoint {

	final static Log logger = LogFactory.getLog(ReturnSaleFilter.class);

	private Map<String, String> sql;

	private DataSource dataSource;

	/**
	 * Adding this instance's hash code keeps the cache of one filter instance apart from the cache
	 * of another instance that shares the same context.
	 */
	private final String CTX_CACHE_RETURN_TRANSACTIONS_IN_BATCH = "RETURN_TRANSACTIONS_IN_BATCH-"
			+ this.hashCode();

	public String[] getNodeGroupIdsToApplyTo() {
		return new String[] { "corp" };
	}

	/**
	 * Returning false drops the row from the write; every path except TR_LTM_SLS_RTN updates
	 * returns true.
	 */
	public boolean beforeWrite(DataContext context, Table table, CsvData data) {
		if (data.getDataEventType() == DataEventType.UPDATE
				&& table.getName().equalsIgnoreCase("TR_LTM_SLS_RTN")) {
			return false;
		} else if (data.getDataEventType() == DataEventType.UPDATE
				&& context != null
				&& table.getName().equalsIgnoreCase("TR_LTM_CRDB_CRD_TN")) {
			// Each such update overwrites DC_RETURN, so the last credit/debit row in the batch
			// decides whether tender buckets are updated for every refund in it.
			String[] values = data.getParsedData(CsvData.ROW_DATA);
			boolean dcReturn = StringUtils.equalsIgnoreCase(values[table
					.getColumnIndex("TY_AUTH_ENC")], "W");
			context.put("DC_RETURN", dcReturn ? Boolean.TRUE : Boolean.FALSE);

		} else if (data.getDataEventType() == DataEventType.INSERT) {
			String[] columnValues = data.getParsedData(CsvData.ROW_DATA);

			// Only headers with TY_TRN "1" or "2" and SC_TRN "2" are cached. Tender and return
			// rows for other transactions find no entry and are ignored.
			if (table.getName().equalsIgnoreCase("TR_TRN")
					&& ("2".equals(columnValues[table.getColumnIndex("TY_TRN")]) || "1"
							.equals(columnValues[table.getColumnIndex("TY_TRN")]))
					&& "2".equals(columnValues[table.getColumnIndex("SC_TRN")])) {
				TransactionId id = getTransactionId(table, context,
						columnValues);
				// A second header with the same key replaces the cached entry, losing any buckets
				// and originals already gathered for it.
				this.getReturnTransactionList(context).put(id,
						new ReturnTransaction(id));
			} else if (table.getName().equalsIgnoreCase("TR_LTM_TND")) {
				// Tender rows and return lines count only when their TR_TRN header appeared
				// earlier in the same batch, because both look up the cache by the row's own key.
				this.addTenderLineItems(table, context, columnValues);
			} else if (table.getName().equalsIgnoreCase(
					"TR_LTM_SLS_RTN")
					&& "1".equals(columnValues[table
							.getColumnIndex("FL_RTN_MR")])
					&& this.isNotVoided(table, context, columnValues)) {
				// Return lines with FL_RTN_MR other than "1", or voided lines, leave the original
				// sale untouched.
				this.updateOriginalLineItems(table, context, columnValues);
			}
		}
		return true;
	}

	public void batchComplete(DataContext context) {
		this.updateOriginalTenderBuckets(context);
		// The cache and the DC return flag are cleared after the tender update so the next batch
		// starts empty.
		context.remove(CTX_CACHE_RETURN_TRANSACTIONS_IN_BATCH);
		context.remove("DC_RETURN");
	}

	private void addOriginalTransactionId(Table table, DataContext context,
			String[] columnValues, TransactionId originalId) {

		// Links the original to the cached return so batchComplete can later move the refund's
		// tender amounts back onto it.
		ReturnTransaction tx = this.getReturnTransactionList(context).get(
				this.getTransactionId(table, context, columnValues));
		if (tx != null) {
			tx.getOriginalTransactions().add(originalId);
		}
	}

	private void updateOriginalLineItems(Table table, DataContext context,
			String[] columnValues) {

		ReturnTransaction tx = this.getReturnTransactionList(context).get(
				this.getTransactionId(table, context, columnValues));
		if (tx != null) {

			TransactionId originalId = this.getOriginalTransactionId(table,
					context, columnValues);
			if (originalId != null) {
				this.addOriginalTransactionId(table, context, columnValues,
						originalId);
				BigDecimal quantityReturned = this.getQuantityReturned(table,
						context, columnValues);
				String originalLnItmSeqNum = null;
				// AI_LN_ITM_ORG is optional; when the table lacks it, null is passed as the line
				// sequence.
				if (table.getColumnIndex("AI_LN_ITM_ORG") >= 0) {
					originalLnItmSeqNum = columnValues[table
							.getColumnIndex("AI_LN_ITM_ORG")];
				}
				this.updateOriginalTransactionLineItem(context, originalId,
						originalLnItmSeqNum, quantityReturned);
			}

		}
	}

	/**
	 * Splits ID_TRN_ORG into store, workstation and sequence parts. "123450010042" gives store
	 * "12345", workstation "001" and sequence 42, with the business day taken from DC_DY_BSN_ORG.
	 */
	private TransactionId getOriginalTransactionId(Table table,
			DataContext context, String[] columnValues) {
		String orgBusDate = columnValues[table
				.getColumnIndex("DC_DY_BSN_ORG")];
		String orgTransID = columnValues[table.getColumnIndex("ID_TRN_ORG")];
		// Eight characters or fewer, or null, yields null, and the caller then skips the line.
		if ( orgTransID != null && orgTransID.length() > 8 ) {
			String orgStoreID = orgTransID.substring(0,5);
			String orgWorkstationId = orgTransID.substring(5, 8);
			String orgTrnSeqNum = orgTransID.substring(8);
	
			// A non-numeric tail makes parseInt throw NumberFormatException, which escapes
			// beforeWrite.
			return new TransactionId(orgStoreID,orgBusDate,orgWorkstationId,Integer.parseInt(orgTrnSeqNum));
		}
		return null;

	}

	/**
	 * Builds the cache key from ID_STR_RT, ID_WS, DC_DY_BSN and AI_TRN, so all three inserted
	 * tables must carry these columns.
	 */
	private TransactionId getTransactionId(Table table, DataContext context,
			String[] columnValues) {

		String storeId = columnValues[table.getColumnIndex("ID_STR_RT")];
		String workstationId = columnValues[table.getColumnIndex("ID_WS")];
		String businessDay = columnValues[table.getColumnIndex("DC_DY_BSN")];
		int transactionId = Integer.parseInt(columnValues[table
				.getColumnIndex("AI_TRN")]);

		return new TransactionId(storeId, businessDay, workstationId,
				transactionId);

	}

	private void addTenderLineItems(Table table, DataContext context,
			String[] columnValues) {

		ReturnTransaction tx = this.getReturnTransactionList(context).get(
				this.getTransactionId(table, context, columnValues));

		if (tx != null) {
			String tenderType = columnValues[table.getColumnIndex("TY_TND")];
			BigDecimal tenderAmount = new BigDecimal(
					columnValues[table.getColumnIndex("MO_ITM_LN_TND")]);

			// CASH, TRAV, MACT and MARD go to CASH; CRDT to CREDIT; DBIT to DEBIT; PPAL to PAYPAL;
			// ECHK to CHECK; the other listed types go to OTHER. Unlisted types are dropped.
			if (tenderType.equals("CASH")) {
				tx.addToBucket(TenderBucketType.CASH, tenderAmount);
			} else if (tenderType.equals("CRDT")) {
				tx.addToBucket(TenderBucketType.CREDIT, tenderAmount);
			} else if (tenderType.equals("CHCK")) {
				tx.addToBucket(TenderBucketType.OTHER, tenderAmount);
			} else if (tenderType.equals("PPAL")) {
				tx.addToBucket(TenderBucketType.PAYPAL, tenderAmount);
			} else if (tenderType.equals("TRAV")) {
				tx.addToBucket(TenderBucketType.CASH, tenderAmount);
			} else if (tenderType.equals("GICT")) {
				tx.addToBucket(TenderBucketType.OTHER, tenderAmount);
			} else if (tenderType.equals("MBCK")) {
				tx.addToBucket(TenderBucketType.OTHER, tenderAmount);
			} else if (tenderType.equals("DBIT")) {
				tx.addToBucket(TenderBucketType.DEBIT, tenderAmount);
			} else if (tenderType.equals("QPON")) {
				tx.addToBucket(TenderBucketType.OTHER, tenderAmount);
			} else if (tenderType.equals("GCRD")) {
				tx.addToBucket(TenderBucketType.OTHER, tenderAmount);
			} else if (tenderType.equals("STCR")) {
				tx.addToBucket(TenderBucketType.OTHER, tenderAmount);
			} else if (tenderType.equals("MACT")) {
				tx.addToBucket(TenderBucketType.CASH, tenderAmount);
			} else if (tenderType.equals("PRCH")) {
				tx.addToBucket(TenderBucketType.OTHER, tenderAmount);
			} else if (tenderType.equals("MNYO")) {
				tx.addToBucket(TenderBucketType.OTHER, tenderAmount);
			} else if (tenderType.equals("ECHK")) {
				tx.addToBucket(TenderBucketType.CHECK, tenderAmount);
			} else if (tenderType.equals("MERD")) {
				tx.addToBucket(TenderBucketType.OTHER, tenderAmount);
			} else if (tenderType.equals("MARD")) {
				tx.addToBucket(TenderBucketType.CASH, tenderAmount);
			} else if (tenderType.equals("CCSH")) {
				tx.addToBucket(TenderBucketType.OTHER, tenderAmount);
			} else if (tenderType.equals("CCHK")) {
				tx.addToBucket(TenderBucketType.OTHER, tenderAmount);
			}

		}
	}

	@SuppressWarnings("unchecked")
	private Map<TransactionId, ReturnTransaction> getReturnTransactionList(
			DataContext context) {
		// Created lazily on first use in a batch and stored in the context, so every row of the
		// batch shares one map.
		Map<TransactionId, ReturnTransaction> cached = (Map<TransactionId, ReturnTransaction>) context
				.get(CTX_CACHE_RETURN_TRANSACTIONS_IN_BATCH);
		if (cached == null) {
			cached = new HashMap<TransactionId, ReturnTransaction>();
			context.put(CTX_CACHE_RETURN_TRANSACTIONS_IN_BATCH, cached);
		}
		return cached;
	}

	private BigDecimal getQuantityReturned(Table table, DataContext context,
			String[] columnValues) {

		BigDecimal quantityReturned = new BigDecimal(
				columnValues[table.getColumnIndex("QU_ITM_LM_RTN_SLS")]);

		// Return quantities may arrive negative; "-2" becomes 2 before the update.
		quantityReturned = quantityReturned.abs();

		return quantityReturned;
	}

	private void updateOriginalTransactionLineItem(DataContext context,
			TransactionId originalId, String orgLnItmSeqNum,
			BigDecimal quantityReturned) {

		// Runs on the batch's own transaction, so this update commits or rolls back together with
		// the batch.
		ISqlTransaction transaction = context.findTransaction();
        if (logger.isDebugEnabled()) {
            logger.debug("returned item " + originalId + ":" + orgLnItmSeqNum + ":" + quantityReturned);
        }
		// Parameter order must match the placeholders: quantity, store, workstation, transaction,
		// business day, line sequence. Zero rows updated means no original line matched.
		if (0 == transaction.prepareAndExecute(sql
				.get("updateOriginalLineItemSql"),
				new Object[] { quantityReturned, originalId.getStoreId(),
						originalId.getWorkstationId(),
						originalId.getTransactionId(),
						originalId.getBusinessDay(), orgLnItmSeqNum })) {

			// A missing line sequence, or one of "-1", is expected not to match, so no error is
			// logged.
			if ( orgLnItmSeqNum != null && !orgLnItmSeqNum.equals("-1")) {
				logger.error("Could not find the original transaction id of "
						+ originalId + " and line item sequence number of "
						+ orgLnItmSeqNum + " to update.");
			}
		}
	}

	private boolean isNotVoided(Table table, DataContext context,
			String[] columnValues) {
		boolean ret = true;
		// When the table has no FL_VD_LN_ITM column the line counts as not voided; otherwise only
		// "0" does.
		if (table.getColumnIndex("FL_VD_LN_ITM") >= 0) {
			ret = "0".equals(columnValues[table.getColumnIndex("FL_VD_LN_ITM")]);

		}
		return ret;
	}

	private void updateOriginalTenderBuckets(DataContext context) {

		Collection<ReturnTransaction> txs = this
				.getReturnTransactionList(context).values();

		// The JDBC template reads on the batch transaction's connection, where the updates go too,
		// so a second refund of one original in the batch sees the first one's update.
		if (txs.size() > 0) {

			ISqlTransaction transaction = context.findTransaction();
			// Passing true for suppressClose keeps the template from closing the batch's
			// connection when each query ends.
			NamedParameterJdbcTemplate template = new NamedParameterJdbcTemplate(new SingleConnectionDataSource(
					((JdbcSqlTransaction) transaction).getConnection(), true));

			for (ReturnTransaction returnTransaction : txs) {
				// The identity check works because DC_RETURN is only ever stored as Boolean.TRUE
				// or Boolean.FALSE.
				if (returnTransaction.isRefund()) {
					if (context.get("DC_RETURN") == Boolean.TRUE) {
						logger.info("Original Tender Buckets not updated TransactionId :" + returnTransaction.getId() + " : DC_RETURN:"
								+ context.get("DC_RETURN"));
					} else {
						Map<TenderBucketType, BigDecimal> buckets = returnTransaction
								.getTenderBuckets();
						Set<TransactionId> originalIds = returnTransaction
								.getOriginalTransactions();

						// The buckets map is changed in place, so whatever one original can't
						// absorb is carried to the next original in iteration order.
						for (TransactionId transactionId : originalIds) {
							try {

								// The key map doubles as the query's named parameters, and the
								// fetched row is merged over it, which adds the current tender
								// totals.
								Map<String, Object> values = this
										.toMap(transactionId);
								values
										.putAll(template
												.queryForMap(
														sql
																.get("selectOriginalRetailTransactionSql"),
														values));
								updateTenderBucketType(buckets, values,
										TenderBucketType.CASH,
										"ANF_TRN_CSH_TOT");
								updateTenderBucketType(buckets, values,
										TenderBucketType.CHECK,
										"ANF_TRN_ECHK_TOT");
								updateTenderBucketType(buckets, values,
										TenderBucketType.CREDIT,
										"ANF_TRN_CRDT_TOT");
								updateTenderBucketType(buckets, values,
										TenderBucketType.DEBIT,
										"ANF_TRN_DBT_TOT");
								updateTenderBucketType(buckets, values,
										TenderBucketType.PAYPAL,
										"ANF_TRN_PPAL_TOT");

								// Parameter order must match the placeholders: cash, debit,
								// e-check, credit and PayPal totals, then store, workstation,
								// transaction and business day.
								transaction
										.prepareAndExecute(
												sql
														.get("updateOriginalRetailTransactionSql"),
												new Object[] {
														values
																.get("ANF_TRN_CSH_TOT"),
														values
																.get("ANF_TRN_DBT_TOT"),
														values
																.get("ANF_TRN_ECHK_TOT"),
														values
																.get("ANF_TRN_CRDT_TOT"),
														values
																.get("ANF_TRN_PPAL_TOT"),
														values.get("ID_STR_RT"),
														values.get("ID_WS"),
														values.get("AI_TRN"),
														values.get("DC_DY_BSN") });
							} catch (EmptyResultDataAccessException ex) {
								// An original absent from the database is skipped, and the loop
								// moves on to the next original.
								logger
										.warn("Could not find the original transaction that was in the barcode: "
												+ transactionId);
							} catch (Exception ex) {
								// Any other failure for one original is logged and the loop
								// continues, so the batch itself isn't failed here.
								logger.error(ex, ex);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the refund bucket to the original's total. With total 80 and bucket -50 the total
	 * becomes 30 and the bucket 0. With total 30 and bucket -50 the total becomes 0 and -20 stays
	 * in the bucket. An empty bucket or a null column leaves both as they are.
	 */
	private void updateTenderBucketType(
			Map<TenderBucketType, BigDecimal> buckets,
			Map<String, Object> values, TenderBucketType bucketType,
			String bucketField) {
		BigDecimal amount = buckets.get(bucketType);
		if (amount != null) {
			BigDecimal bucketValue = (BigDecimal) values.get(bucketField);
			if (bucketValue != null) {
				bucketValue = bucketValue.add(amount);
				if (bucketValue.compareTo(BigDecimal.ZERO) >= 0) {
					buckets.put(bucketType, BigDecimal.ZERO);
					values.put(bucketField, bucketValue);
				} else {
					buckets.put(bucketType, bucketValue);
					values.put(bucketField, BigDecimal.ZERO);
				}
			}
		}
	}

	/**
	 * The keys match the named parameters of selectOriginalRetailTransactionSql and the columns
	 * read back for the update.
	 */
	private Map<String, Object> toMap(TransactionId id) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("DC_DY_BSN", id.getBusinessDay());
		map.put("ID_STR_RT", id.getStoreId());
		map.put("ID_WS", id.getWorkstationId());
		map.put("AI_TRN", id.getTransactionId());

		return map;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setSql(Map<String, String> sql) {
		this.sql = sql;
	}

}
