/*
 * Holds the store, workstation, business-day and transaction identifiers plus price totals for one
 * outbound TR_RTL row. The totals come from initialize, which both the constructor with maps and
 * setTrRtlTotals call. It sums per-item price strings from three maps, keyed by the item keys of
 * the extended-price map, and derives a discount from two of the sums. The identifiers are filled
 * separately through their setters.
 */
package com.brivatix.stores.symmetric.corp.model;

import com.brivatix.stores.symmetric.corp.OutboundSalesXmlPublisherFilter;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

/**
 * This POJO holds the contents of the TR_RTL columns to be set as a part of this outbound
 * transaction from corp (i.e., as opposed to having the symmetricds.data table as the source
 * of those values).
 */
public class TrRtl {
	/**
	 * The identifier fields stay null until their setters run; the no-argument constructor leaves
	 * them null.
	 */
	private String idStrRt = null;
	private String idWs = null;
	private String dcDyBsn = null;
	private String aiTrn = null;

    /**
     * All four totals stay null until initialize runs or their setters are called.
     */
    private BigDecimal extdPriceTotal = null;
    private BigDecimal discPriceTotal = null;
    private BigDecimal retailPriceTotal = null;   
    private BigDecimal discountAmount = null;   

	public TrRtl() {
	}
	
	public TrRtl(Map<String, String> myExtdItemPriceMap, 
			Map<String, String> myDiscItemPriceMap, 
			Map<String, String> myRetailItemPriceMap, CurrencyBean currencyBean) {
	    initialize(myExtdItemPriceMap, myDiscItemPriceMap, myRetailItemPriceMap, currencyBean);
	}

	public void setTrRtlTotals(Map<String, String> myExtdItemPriceMap, 
			Map<String, String> myDiscItemPriceMap, Map<String, String> myRetailItemPriceMap, CurrencyBean currencyBean) {		
		initialize(myExtdItemPriceMap, myDiscItemPriceMap, myRetailItemPriceMap, currencyBean);
	}
	
	/**
	 * Resets every total to 0.00 first, so calling it again replaces the totals instead of adding
	 * to them. Only keys of the extended-price map are visited, so items present only in the
	 * discount or retail maps are never summed. Each value is parsed with new BigDecimal(String),
	 * so a non-numeric string throws NumberFormatException.
	 */
	public void initialize(Map<String, String> myExtdItemPriceMap, Map<String, String> myDiscItemPriceMap, Map<String, String> myRetailItemPriceMap, CurrencyBean currencyBean) {
		extdPriceTotal = new BigDecimal("0.00");
		discPriceTotal = new BigDecimal("0.00");
		retailPriceTotal = new BigDecimal("0.00");
		discountAmount = new BigDecimal("0.00");
		Iterator<String> iter = myExtdItemPriceMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			
			if (myExtdItemPriceMap != null && myExtdItemPriceMap.get(key) != null) {
				extdPriceTotal = extdPriceTotal.add(new BigDecimal(myExtdItemPriceMap.get(key)));
			}	
			if (myDiscItemPriceMap != null && myDiscItemPriceMap.get(key) != null) {
				discPriceTotal = discPriceTotal.add(new BigDecimal(myDiscItemPriceMap.get(key)));
			}	
			if (myRetailItemPriceMap != null && myRetailItemPriceMap.get(key) != null) {
				retailPriceTotal = retailPriceTotal.add(new BigDecimal(myRetailItemPriceMap.get(key)));
			}				
		}
		
		// Both sums are rounded to the currency scale before subtracting, while the stored sums
		// stay unrounded. For example, extended "10.00" and "5.00" give 15.00, discounted "12.50"
		// gives 12.50, so the discount is 2.50.
		discountAmount = OutboundSalesXmlPublisherFilter.round(extdPriceTotal, currencyBean.getCurrencyScale()).subtract(OutboundSalesXmlPublisherFilter.round(discPriceTotal, currencyBean.getCurrencyScale()));
		
	}	
	
	

	public String getIdStrRt() {
		return idStrRt;
	}

	public String getIdWs() {
		return idWs;
	}

	public String getDcDyBsn() {
		return dcDyBsn;
	}

	public String getAiTrn() {
		return aiTrn;
	}

	public void setIdStrRt(String idStrRt) {
		this.idStrRt = idStrRt;
	}
	
	public void setIdWs(String idWs) {
		this.idWs = idWs;
	}
	
	public void setDcDyBsn(String dcDyBsn) {
		this.dcDyBsn = dcDyBsn;
	}
	
	public void setAiTrn(String aiTrn) {
		this.aiTrn = aiTrn;
	}

	public BigDecimal getExtdPriceTotal() {
		return extdPriceTotal;
	}
	public BigDecimal getDiscPriceTotal() {
		return discPriceTotal;
	}
	public BigDecimal getRetailPriceTotal() {
		return retailPriceTotal;
	}
	public BigDecimal getDiscountAmount() {
		return discountAmount;
	}

	/**
	 * These setters replace one total only and do not recompute discountAmount.
	 */
	public void setExtdPriceTotal(BigDecimal extdPriceTotal) {
		this.extdPriceTotal = extdPriceTotal;
	}
	public void setDiscPriceTotal(BigDecimal discPriceTotal) {
		this.discPriceTotal = discPriceTotal;
	}
	public void setRetailPriceTotal(BigDecimal retailPriceTotal) {
		this.retailPriceTotal = retailPriceTotal;
	}
	public void setDiscountAmount(BigDecimal discountAmount) {
		this.discountAmount = discountAmount;
	}

	
	
}
