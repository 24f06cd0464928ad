/*
 * Tests the sales model classes. TrRtl produces totals and a discount from maps of prices. The
 * line item, tax and price modifier classes read their fields from a JDOM row whose data elements
 * are keyed by column name. ReturnTransaction keeps tender buckets and decides whether it is a
 * refund.
 */
package com.brivatix.stores.symmetric.corp.model;

import static org.junit.jupiter.api.Assertions.*;

import com.brivatix.stores.symmetric.corp.model.ReturnTransaction.TenderBucketType;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class ModelTest {

	static Element row(String data) throws Exception {
		return new SAXBuilder().build(new StringReader("<row>" + data + "</row>")).getRootElement();
	}

	@Test
	void trRtlTotalsItemsOfTheExtendedPricesAndRoundsTheDiscountHalfUp() {
		// Key 3's 99 appears only in the second map and is not summed, so the totals are 25.005
		// and 20.004; the retail total comes from the third map.
		TrRtl totals = new TrRtl(Map.of("1", "10.005", "2", "15.00"), Map.of("1", "8.004", "2", "12.00", "3", "99"),
				Map.of("1", "12.00"), new CurrencyBean());
		assertEquals("25.005", totals.getExtdPriceTotal().toPlainString());
		assertEquals("20.004", totals.getDiscPriceTotal().toPlainString());
		assertEquals("12.00", totals.getRetailPriceTotal().toPlainString());
		// The expected 5.01 equals each total rounded half up to two places, 25.01 less 20.00,
		// whereas rounding the raw difference of 5.001 would give 5.00.
		assertEquals("5.01", totals.getDiscountAmount().toPlainString());
	}

	@Test
	void lineItemsReadTheirDataByKey() throws Exception {
		// id_str_rt in lower case is still read as ID_STR_RT, and neither an unknown key nor a
		// data element without a key stops the parsing.
		Element row = row("<data key='id_str_rt'>S1</data><data key='AI_LN_ITM'>2</data>"
				+ "<data key='MO_EXTN_LN_ITM_RTN'>12.50</data><data key='MO_PRN_PRC'></data><data key='FL_VD_LN_ITM'>1</data>"
				+ "<data key='PE_TX'>7.5</data><data key='FL_TX_INC'> 1 </data><data key='ID_ATHY_TX'>9</data>"
				+ "<data key='MO_MDFR_RT_PRC'>2.50</data><data key='OTHER'>x</data><data>y</data>");
		TrLtmSlsRtn line = new TrLtmSlsRtn(row);
		assertEquals("S1", line.getIdStrRt());
		assertEquals(new BigDecimal("12.50"), line.getMoExtnLnItmRtn());
		// An empty MO_PRN_PRC reads as zero.
		assertEquals(BigDecimal.ZERO, line.getMoPrnPrc());
		// FL_VD_LN_ITM of 1 marks the line void.
		assertTrue(line.isVoid());
		TrLtmSlsRtnTx tax = new TrLtmSlsRtnTx(row);
		assertEquals("2", tax.getAiLnItm());
		assertEquals("7.5", tax.getPeTx());
		assertEquals("9", tax.getIdAthyTx());
		// The value ' 1 ' in FL_TX_INC still makes the line VAT, so the spaces around it do not
		// matter.
		assertTrue(tax.isVat());
		CoMdfrRtlPrc discount = new CoMdfrRtlPrc();
		discount.setElement(row);
		assertEquals(new BigDecimal("2.50"), discount.getMoMdfrRtPrc());
		// Unlike MO_PRN_PRC in the line item, an empty MO_MDFR_RT_PRC throws NumberFormatException
		// here.
		assertThrows(NumberFormatException.class, () -> discount.setElement(row("<data key='MO_MDFR_RT_PRC'/>")));
	}

	@Test
	void returnTransactionSumsBucketsAndIsARefundAtZeroOrBelow() {
		ReturnTransaction tx = new ReturnTransaction(new TransactionId("S1", "2024-01-31", "001", 7));
		// With no tender, the sum is zero, which already counts as a refund.
		assertTrue(tx.isRefund());
		tx.addToBucket(TenderBucketType.CASH, new BigDecimal("20.00"));
		tx.addToBucket(TenderBucketType.CASH, new BigDecimal("-5.00"));
		tx.addToBucket(TenderBucketType.CREDIT, new BigDecimal("-25.00"));
		assertEquals(new BigDecimal("15.00"), tx.getTenderBuckets().get(TenderBucketType.CASH));
		// The buckets sum to 15.00 minus 25.00, that is -10.00, which is still a refund.
		assertTrue(tx.isRefund());
		tx.addToBucket(TenderBucketType.CREDIT, new BigDecimal("10.01"));
		// Adding 10.01 lifts the total to 0.01, above zero, so it is no longer a refund.
		assertFalse(tx.isRefund());
		tx.getOriginalTransactions().add(new TransactionId("S1", "2024-01-30", "002", 3));
		tx.getOriginalTransactions().add(new TransactionId("S1", "2024-01-30", "002", 3));
		// The same transaction id added twice is kept once, so ids compare by value.
		assertEquals(1, tx.getOriginalTransactions().size());
	}
}
