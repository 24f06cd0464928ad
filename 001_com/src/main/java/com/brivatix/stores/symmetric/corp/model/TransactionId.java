/*
 * Value key whose equals and hashCode both use all four parts, so two instances built from the
 * same store, day, workstation and number land on the same map entry or set member.
 */
package com.brivatix.stores.symmetric.corp.model;

import java.util.Objects;

/**
 * Identifies a retail transaction by store, business day, workstation and transaction number.
 * Used as a map key and set member across the rows of one batch.
 */
public class TransactionId {

	/**
	 * No setter writes these fields, so a key's hash cannot change while it sits in a map or set.
	 */
	private String storeId;
	private String businessDay;
	private String workstationId;
	private int transactionId;

	public TransactionId(String storeId, String businessDay, String workstationId, int transactionId) {
		this.storeId = storeId;
		this.businessDay = businessDay;
		this.workstationId = workstationId;
		this.transactionId = transactionId;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getBusinessDay() {
		return businessDay;
	}

	public String getWorkstationId() {
		return workstationId;
	}

	public int getTransactionId() {
		return transactionId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TransactionId)) {
			return false;
		}
		TransactionId other = (TransactionId) obj;
		// The int part is compared first with ==; the strings go through Objects.equals, so a null
		// part equals only a null part.
		return transactionId == other.transactionId && Objects.equals(storeId, other.storeId)
				&& Objects.equals(businessDay, other.businessDay)
				&& Objects.equals(workstationId, other.workstationId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(storeId, businessDay, workstationId, transactionId);
	}

	@Override
	public String toString() {
		return "[store=" + storeId + ", businessDay=" + businessDay + ", workstation=" + workstationId
				+ ", transaction=" + transactionId + "]";
	}
}
