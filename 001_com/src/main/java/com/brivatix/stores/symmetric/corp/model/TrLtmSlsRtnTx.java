/*
 * Holds one tax entry of a return line item, read from a JDOM element whose "data" children each
 * carry a "key" attribute naming a column. The constructor taking an element and setElement both
 * walk the children and copy the text of each recognised key into a string field. Keys are matched
 * ignoring case, unknown keys and children without a key are skipped, and a repeated key
 * overwrites the earlier value. No value is parsed, so PE_TX stays text and malformed input raises
 * no error here. The tax-included flag is kept raw and read through isVat.
 */
package com.brivatix.stores.symmetric.corp.model;

import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;

public class TrLtmSlsRtnTx {
    private String idStrRt = null;
    private String idWs = null;
    private String dcDyBsn = null;
    private String aiTrn = null;
    private String aiLnItm = null;
    private String peTx = null;
    private String flTxInc = null;
    private String idAthyTx = null;

    /**
     * Leaves every field null, for filling through the setters.
     */
    public TrLtmSlsRtnTx() {
    }

    public TrLtmSlsRtnTx(Element tax) {
      initialize(tax);
    }
    
    public void setElement(Element tax) {
      initialize(tax);
    }

    /**
     * Fields are not cleared first, so a second setElement keeps old values for any key the new
     * element lacks.
     */
    private void initialize(Element tax) {
        
        List dataList = tax.getChildren("data");
        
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
                    else if ("PE_TX".equalsIgnoreCase(value)) { 
                        setPeTx(dataElement.getText());
                    }
                    else if ("FL_TX_INC".equalsIgnoreCase(value)) { 
                        // Stored untrimmed; isVat trims it when reading.
                        flTxInc = dataElement.getText();
                    }
                    else if ("ID_ATHY_TX".equalsIgnoreCase(value)) { 
                        setIdAthyTx(dataElement.getText());
                    }
                }
            }
        }
    }
    
    public boolean isVat() {
      // The flag is trimmed before comparing, so "1" and " 1 " both give true; null, empty and "0"
      // give false.
      return (flTxInc != null && "1".equals(flTxInc.trim()));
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

	public void setPeTx(String peTx) {
		this.peTx = peTx;
	}

	public String getPeTx() {
		return peTx;
	}

	public void setIdAthyTx(String idAthyTx) {
		this.idAthyTx = idAthyTx;
	}

	public String getIdAthyTx() {
		return idAthyTx;
	}

	public String getFlTxInc() {
		return flTxInc;
	}

	/**
	 * Takes the same raw text the element loader stores, so isVat applies its trim-and-compare
	 * rule to it as well.
	 */
	public void setFlTxInc(String flTxInc) {
		this.flTxInc = flTxInc;
	}
}
