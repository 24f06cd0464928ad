/*
 * Sums a return transaction's tenders into one running total per tender type and links it to the
 * transactions it is based on. addToBucket builds the totals, and isRefund adds them all up and
 * reports true when the sum is zero or less, including when nothing was added.
 */
package com.brivatix.stores.symmetric.corp.model;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReturnTransaction {

  public enum TenderBucketType {
    CASH,
    CREDIT,
    CHECK,
    DEBIT,
    PAYPAL,
    OTHER
  }

  private TransactionId          id;

  private Set<TransactionId>     originalTransactions;

  private Map<TenderBucketType, BigDecimal> tenderBuckets = new HashMap<TenderBucketType, BigDecimal>(TenderBucketType.values().length);
  
  public ReturnTransaction(TransactionId id) {
    this.id = id;
  }

  /**
   * Adding CASH 10 then CASH -15 leaves CASH at -5. A null amount throws NullPointerException.
   */
  public void addToBucket(TenderBucketType bucketType, BigDecimal tenderAmount) {
    BigDecimal sum = tenderBuckets.get(bucketType);
    if (sum == null) {
      sum = BigDecimal.ZERO;
    }
    
    tenderBuckets.put(bucketType, sum.add(tenderAmount));
  }
  
  /**
   * The TransactionId of this ReturnTransaction
   */
  public TransactionId getId() {
    return id;
  }

  /**
   * The set of transactions, on which this ReturnTransaction is based
   */
  public Set<TransactionId> getOriginalTransactions() {
    // Created on first use, so the returned set is never null and callers add to it directly.
    if (originalTransactions == null) {
      originalTransactions = new HashSet<TransactionId>();
    }
    return originalTransactions;
  }
  
  /**
   * Returns the live map, so changes made by callers alter what isRefund sums.
   */
  public Map<TenderBucketType, BigDecimal> getTenderBuckets() {
    return tenderBuckets;
  }
  
  public boolean isRefund() {
    Collection<BigDecimal> tenders = tenderBuckets.values();
    BigDecimal tenderAmount = BigDecimal.ZERO;
    for (BigDecimal t : tenders) {
      tenderAmount = tenderAmount.add(t);
    }
    return (tenderAmount.compareTo(BigDecimal.ZERO) <= 0);
  }
}
