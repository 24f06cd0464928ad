/*
 * Carries a currency's id, its scale and two ISO code strings through plain getters and setters.
 */
package com.brivatix.stores.symmetric.corp.model;

import java.math.BigDecimal;

public class CurrencyBean {

	private BigDecimal currencyId;

	private int currencyScale;

	private String isoCurrencyNum;

	private String isoCurrencyCode;
	
	/**
	 * Starts with id zero and scale two; both ISO strings stay null until set.
	 */
	public CurrencyBean() {
		currencyId = BigDecimal.valueOf(0L);
		currencyScale = 2;
	}


	public BigDecimal getCurrencyId() {
		return currencyId;
	}


	public void setCurrencyId(BigDecimal currencyId) {
		this.currencyId = currencyId;
	}


	public int getCurrencyScale() {
		return currencyScale;
	}


	public void setCurrencyScale(int currencyScale) {
		this.currencyScale = currencyScale;
	}


	public String getIsoCurrencyNum() {
		return isoCurrencyNum;
	}


	public void setIsoCurrencyNum(String isoCurrencyNum) {
		this.isoCurrencyNum = isoCurrencyNum;
	}


	public String getIsoCurrencyCode() {
		return isoCurrencyCode;
	}


	public void setIsoCurrencyCode(String isoCurrencyCode) {
		this.isoCurrencyCode = isoCurrencyCode;
	}

	
}
