/*
 * Plain holder for a tax authority's rounding code, rounding digit quantity and id, each with a
 * getter and a setter that store the value unchecked; until set, the code reads 0 and the two
 * BigDecimal fields read null.
 */
package com.brivatix.stores.symmetric.corp.model;

import java.math.BigDecimal;

public class TaxAuthorityBean {

	private int roundingCode;

	private BigDecimal roundingDigitQuantity;

	private BigDecimal taxAuthorityId;

	public int getRoundingCode() {
		return roundingCode;
	}

	public void setRoundingCode(int roundingCode) {
		this.roundingCode = roundingCode;
	}

	public BigDecimal getRoundingDigitQuantity() {
		return roundingDigitQuantity;
	}

	public void setRoundingDigitQuantity(BigDecimal roundingDigitQuantity) {
		this.roundingDigitQuantity = roundingDigitQuantity;
	}

	public BigDecimal getTaxAuthorityId() {
		return taxAuthorityId;
	}

	public void setTaxAuthorityId(BigDecimal taxAuthorityId) {
		this.taxAuthorityId = taxAuthorityId;
	}
}
