/*
 * Holds one row's values read from a JDOM element whose "data" children each carry a "key"
 * attribute naming a column. setElement walks those children and copies the text of each
 * recognised key into its field, parsing the amount as BigDecimal. Keys are matched ignoring case.
 * Children without a key and unknown keys are skipped, and a repeated key overwrites the earlier
 * value.
 */
package com.brivatix.stores.symmetric.corp.model;

import java.math.BigDecimal;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;

public class CoMdfrRtlPrc {

	private String idStrRt = null;
	private String idWs = null;
	private String dcDyBsn = null;
	private String aiTrn = null;
	private String aiLnItm = null;
	/**
	 * Stays zero when the element has no MO_MDFR_RT_PRC entry.
	 */
	private BigDecimal moMdfrRtPrc = new BigDecimal("0");

	public void setElement(Element discountLineItem) {
		initialize(discountLineItem);
	}

	/**
	 * Fields are not reset first, so a second setElement keeps earlier values for any key the new
	 * element lacks.
	 */
	private void initialize(Element discountLineItem) {
		List dataList = discountLineItem.getChildren("data");
		for (int j = 0; j < dataList.size(); j++) {
			Element dataElement = (Element) dataList.get(j);
			if (dataElement != null) {
				Attribute attribute = dataElement.getAttribute("key");
				if (attribute != null) {
					String value = attribute.getValue();

					if ("ID_STR_RT".equalsIgnoreCase(value)) {
						setIdStrRt(dataElement.getText());
					} else if ("ID_WS".equalsIgnoreCase(value)) {
						setIdWs(dataElement.getText());
					} else if ("DC_DY_BSN".equalsIgnoreCase(value)) {
						setDcDyBsn(dataElement.getText());
					} else if ("AI_TRN".equalsIgnoreCase(value)) {
						setAiTrn(dataElement.getText());
					} else if ("AI_LN_ITM".equalsIgnoreCase(value)) {
						setAiLnItm(dataElement.getText());
					} else if ("MO_MDFR_RT_PRC".equalsIgnoreCase(value)) {
						// Empty or non-numeric text throws NumberFormatException. This ends the
						// loop, and fields already copied keep their new values.
						setMoMdfrRtPrc(new BigDecimal(dataElement
								.getText()));
					}
				}
			}
		}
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

	public void setAiLnItm(String aiLnItm) {
		this.aiLnItm = aiLnItm;
	}

	public void setMoMdfrRtPrc(BigDecimal moMdfrRtPrc) {
		this.moMdfrRtPrc = moMdfrRtPrc;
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

	public String getAiLnItm() {
		return aiLnItm;
	}

	public BigDecimal getMoMdfrRtPrc() {
		return moMdfrRtPrc;
	}
}
