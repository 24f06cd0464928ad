/*
 * Holds one return line item read from a JDOM element whose "data" children each carry a "key"
 * attribute naming a column. The element can be given to the constructor or to setElement. Each
 * walks the children and copies the text of each recognised key into its field. Keys are matched
 * ignoring case, unknown keys and children without a key are skipped, and a repeated key
 * overwrites the earlier value. The four amounts are parsed as BigDecimal. They keep their zero
 * default when their entry is missing or its text is empty, so callers can add them up without
 * null checks. The void flag is kept as raw text and read back through isVoid.
 */
package com.brivatix.stores.symmetric.corp.model;

import java.math.BigDecimal;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;

public class TrLtmSlsRtn {
    private String idStrRt = null;
    private String idWs = null;
    private String dcDyBsn = null;
    private String aiTrn = null;
    private String aiLnItm = null;
    private String flVdLnItm = null;
    /**
     * Each amount field starts at zero and is replaced only by a non-empty parsed value or a
     * setter.
     */
    private BigDecimal moExtnLnItmRtn = new BigDecimal("0");
    private BigDecimal moExtnDscLnItm = new BigDecimal("0");
    private BigDecimal moPrnPrc = new BigDecimal("0");
    private BigDecimal moTaxIncLnItmRtn = new BigDecimal("0");

    /**
     * Leaves all text fields null and all amounts zero, for filling through the setters.
     */
    public TrLtmSlsRtn() {
    }

    public TrLtmSlsRtn(Element lineItem) {
      initialize(lineItem);
    }
    
    public void setElement(Element lineItem) {
      initialize(lineItem);
    }

    /**
     * Fields are not cleared first: calling setElement on an item that already holds data keeps
     * old values for any key the new element lacks.
     */
    private void initialize(Element lineItem) {
        
        List dataList = lineItem.getChildren("data");
        
        for (int j = 0; j < dataList.size(); j++) {
            Element dataElement = (Element)dataList.get(j);
            if (dataElement != null) {                
                Attribute attribute = dataElement.getAttribute("key");
                if (attribute != null) {
                    String value = attribute.getValue();

                    if ("ID_STR_RT".equalsIgnoreCase(value)) { 
                        setIdStrRt(dataElement.getText());
                    }
                    else if ("ID_WS".equalsIgnoreCase(value)) { 
                        setIdWs(dataElement.getText());
                    }
                    else if ("DC_DY_BSN".equalsIgnoreCase(value)) { 
                        setDcDyBsn(dataElement.getText());
                    }
                    else if ("AI_TRN".equalsIgnoreCase(value)) { 
                        setAiTrn(dataElement.getText());
                    }
                    else if ("AI_LN_ITM".equalsIgnoreCase(value)) { 
                        setAiLnItm(dataElement.getText());
                    }
                    else if ("MO_EXTN_LN_ITM_RTN".equalsIgnoreCase(value)) { 
                    	String moExtnLnItmRtn = dataElement.getText();
                    	// Empty text is skipped so the amount stays zero. Non-numeric text still
                    	// throws NumberFormatException and ends the loop, keeping fields already
                    	// copied.
                    	if (moExtnLnItmRtn != null && moExtnLnItmRtn.length() > 0) {
                    		setMoExtnLnItmRtn(new BigDecimal(moExtnLnItmRtn));
                    	}
                    }
                    else if ("MO_EXTN_DSC_LN_ITM".equalsIgnoreCase(value)) { 
                    	String moExtnDscLnItm = dataElement.getText();
                    	if (moExtnDscLnItm != null && moExtnDscLnItm.length() > 0) {
                    		setMoExtnDscLnItm(new BigDecimal(moExtnDscLnItm));
                    	}
                    }
                    else if ("MO_PRN_PRC".equalsIgnoreCase(value)) { 
                    	String moPrnPrc = dataElement.getText();
                    	if (moPrnPrc != null && moPrnPrc.length() > 0) {
                    		setMoPrnPrc(new BigDecimal(moPrnPrc));
                    	}
                    }
                    else if ("FL_VD_LN_ITM".equalsIgnoreCase(value)) { 
                    	// Stored without trimming, so " 1" does not count as void in isVoid.
                    	flVdLnItm = dataElement.getText();
                    }
                    else if ("MO_TAX_INC_LN_ITM_RTN".equalsIgnoreCase(value)) { 
                    	String moTaxIncLnItmRtn = dataElement.getText();
                    	if (moTaxIncLnItmRtn != null && moTaxIncLnItmRtn.length() > 0) {
                    		setMoTaxIncLnItmRtn(new BigDecimal(moTaxIncLnItmRtn));
                    	}
                    }
                }
            }
        }
    }
    
    public boolean isVoid() {
    	// Only the exact text "1" counts as void; null, "0", "Y" or "1 " give false.
    	return "1".equals(flVdLnItm);
    }

    /**
     * Writes "1" or "0", the same text isVoid checks for.
     */
    public void setVoid(boolean flVdLnItm) {
    	this.flVdLnItm = flVdLnItm ? "1" : "0";
    }

	public void setIdStrRt(String idStrRt) {
		this.idStrRt = idStrRt;
	}

	public String getIdStrRt() {
		return idStrRt;
	}

	public void setIdWs(String idWs) {
		this.idWs = idWs;
	}

	public String getIdWs() {
		return idWs;
	}

	public void setDcDyBsn(String dcDyBsn) {
		this.dcDyBsn = dcDyBsn;
	}

	public String getDcDyBsn() {
		return dcDyBsn;
	}

	public void setAiTrn(String aiTrn) {
		this.aiTrn = aiTrn;
	}

	public String getAiTrn() {
		return aiTrn;
	}

	public void setAiLnItm(String aiLnItm) {
		this.aiLnItm = aiLnItm;
	}

	public String getAiLnItm() {
		return aiLnItm;
	}

	public void setMoExtnLnItmRtn(BigDecimal moExtnLnItmRtn) {
		this.moExtnLnItmRtn = moExtnLnItmRtn;
	}

	public BigDecimal getMoExtnLnItmRtn() {
		return moExtnLnItmRtn;
	}

	public void setMoExtnDscLnItm(BigDecimal moExtnDscLnItm) {
		this.moExtnDscLnItm = moExtnDscLnItm;
	}

	public BigDecimal getMoExtnDscLnItm() {
		return moExtnDscLnItm;
	}

	public void setMoPrnPrc(BigDecimal moPrnPrc) {
		this.moPrnPrc = moPrnPrc;
	}

	public BigDecimal getMoPrnPrc() {
		return moPrnPrc;
	}

	public void setMoTaxIncLnItmRtn(BigDecimal moTaxIncLnItmRtn) {
		this.moTaxIncLnItmRtn = moTaxIncLnItmRtn;
	}

	public BigDecimal getMoTaxIncLnItmRtn() {
		return moTaxIncLnItmRtn;
	}
}
