/*
 * Runs each cache against an in-memory H2 database that tables() sets up once. The currency, tax
 * authority and parameter caches load a key on its first request and keep it until the refresh
 * interval passes. Each of those tests changes a row, checks that the cached value survives, ages
 * the cache and then checks that the new value appears. The geo code, store country and state, and
 * time zone caches read whole tables. Each test restores the rows it changes so that the shared
 * database stays as inserted.
 */
package com.brivatix.stores.symmetric.corp.cache;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class CacheTest {

	static JdbcDataSource h2 = new JdbcDataSource();
	static JdbcTemplate db;

	@BeforeAll
	static void tables() {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database while no connection is open, so the
		// tables outlast the connection that created them.
		h2.setURL("jdbc:h2:mem:caches;DB_CLOSE_DELAY=-1");
		db = new JdbcTemplate(h2);
		// S2 is given a null geo code, a null state and a blank time zone so that the
		// missing-value cases can be tested.
		db.execute("create table CNY (ID_CNY_ICD decimal(5), QU_CNY_SCLE decimal(2), CD_CNY_ISO varchar(3), NUM_CNY_ISO varchar(3));"
				+ "insert into CNY values (840, 2, 'USD', '840'), (392, 0, 'JPY', '392');"
				+ "create table TX_ATHY (ID_ATHY_TX decimal(10), SC_RND decimal(2), QU_DGT_RND decimal(2));"
				+ "insert into TX_ATHY values (1, 1, 2), (2, 3, 4);"
				+ "create table PARAM (CATEGORY varchar(20), SUB_CATEGORY varchar(20), PARAM_NAME varchar(20), PARAM_VALUE varchar(20));"
				+ "insert into PARAM values ('POS', 'TAX', 'RATE', '7');"
				+ "create table GEO (ID_STR_RT varchar(10), ID_CD_GEO varchar(10));"
				+ "insert into GEO values ('S1', 'G1'), ('S2', null);"
				+ "create table ADS (STORE varchar(10), CO varchar(2), ST varchar(2));"
				+ "insert into ADS values ('S1', 'US', 'OH'), ('S2', 'CA', null);"
				+ "create table STORE_TZ (ID_STR_RT varchar(10), TZ varchar(40));"
				+ "insert into STORE_TZ values ('S1', 'Asia/Kolkata'), ('S2', ' '), ('S3', 'America/New_York')");
	}

	/** Moves a cache's last refresh back by ms, as if that much time had passed. */
	static void age(Object cache, long ms) throws Exception {
		// Rewinds the private lastTimeRefreshed field by reflection instead of waiting; with
		// setRefreshInterval(60), aging by 61000 is what makes the next lookup read the database
		// again.
		Field last = cache.getClass().getDeclaredField("lastTimeRefreshed");
		last.setAccessible(true);
		last.setLong(cache, last.getLong(cache) - ms);
	}

	@Test
	void currencyCacheLoadsEachIdAndKeepsItForTheInterval() throws Exception {
		CurrencyCache cache = new CurrencyCache();
		cache.setDataSource(h2);
		cache.setCurrencySql("select * from CNY where ID_CNY_ICD = ?");
		cache.setCurrencySqlForCurrencyCode("select * from CNY where CD_CNY_ISO = ?");
		cache.setRefreshInterval(60);
		assertEquals("USD", cache.getCurrencyBean(new BigDecimal(840)).getIsoCurrencyCode());
		// a second id within the interval is loaded too
		assertEquals(0, cache.getCurrencyBean(new BigDecimal(392)).getCurrencyScale());
		// An id with no row gives null rather than an exception.
		assertNull(cache.getCurrencyBean(new BigDecimal(1)));
		assertEquals("392", cache.getCurrencyBeanForCurrencyCode("JPY").getIsoCurrencyNum());
		db.update("update CNY set QU_CNY_SCLE = 3 where ID_CNY_ICD = 840");
		try {
			// Still 2 after the update, because 840 is served from the cache within the interval.
			assertEquals(2, cache.getCurrencyBean(new BigDecimal(840)).getCurrencyScale());
			// after the interval another id is asked for first: 840 is read again all the same
			age(cache, 61000);
			assertEquals(0, cache.getCurrencyBean(new BigDecimal(392)).getCurrencyScale());
			assertEquals(3, cache.getCurrencyBean(new BigDecimal(840)).getCurrencyScale());
			db.update("update CNY set QU_CNY_SCLE = 4 where ID_CNY_ICD = 840");
			// With an interval of 0, the latest update shows on the very next lookup.
			cache.setRefreshInterval(0);
			assertEquals(4, cache.getCurrencyBean(new BigDecimal(840)).getCurrencyScale());
		} finally {
			// Restores the inserted scale, since the database is shared across tests.
			db.update("update CNY set QU_CNY_SCLE = 2 where ID_CNY_ICD = 840");
		}
	}

	@Test
	void taxAuthorityCacheLoadsEachIdAndKeepsItForTheInterval() throws Exception {
		TaxAuthorityCache cache = new TaxAuthorityCache();
		cache.setDataSource(h2);
		cache.setTaxAuthoritySql("select * from TX_ATHY where ID_ATHY_TX = ?");
		cache.setRefreshInterval(60);
		assertEquals(1, cache.getTaxAuthorityBean(BigDecimal.ONE).getRoundingCode());
		assertEquals(new BigDecimal(4), cache.getTaxAuthorityBean(new BigDecimal(2)).getRoundingDigitQuantity());
		assertNull(cache.getTaxAuthorityBean(BigDecimal.TEN));
		db.update("update TX_ATHY set SC_RND = 5 where ID_ATHY_TX = 1");
		try {
			// Still 1 after the update, because the entry is cached.
			assertEquals(1, cache.getTaxAuthorityBean(BigDecimal.ONE).getRoundingCode());
			age(cache, 61000);
			// Once aged, a lookup of id 2 first does not stop id 1 from being read again just
			// after.
			assertEquals(3, cache.getTaxAuthorityBean(new BigDecimal(2)).getRoundingCode());
			assertEquals(5, cache.getTaxAuthorityBean(BigDecimal.ONE).getRoundingCode());
		} finally {
			db.update("update TX_ATHY set SC_RND = 1 where ID_ATHY_TX = 1");
		}
	}

	@Test
	void parameterCacheKeepsFoundRowsAndRetriesMisses() throws Exception {
		ParameterCache cache = new ParameterCache();
		cache.setDataSource(h2);
		cache.setParameterSql("select * from PARAM where CATEGORY = ? and SUB_CATEGORY = ? and PARAM_NAME = ?");
		assertEquals("7", cache.getParameterBean("POS", "TAX", "RATE").getParamValue());
		assertNull(cache.getParameterBean("POS", "TAX", "CAP"));
		db.update("update PARAM set PARAM_VALUE = '8'");
		db.update("insert into PARAM values ('POS', 'TAX', 'CAP', '100')");
		try {
			assertEquals("7", cache.getParameterBean("POS", "TAX", "RATE").getParamValue());
			// CAP missed before yet is found now without aging, so a miss is not cached while a
			// found row such as RATE still reads 7.
			assertEquals("100", cache.getParameterBean("POS", "TAX", "CAP").getParamValue());
			// an hour later another key is asked for first: RATE is read again all the same
			age(cache, 3601000);
			assertEquals("100", cache.getParameterBean("POS", "TAX", "CAP").getParamValue());
			assertEquals("8", cache.getParameterBean("POS", "TAX", "RATE").getParamValue());
		} finally {
			db.update("delete from PARAM where PARAM_NAME = 'CAP'");
			db.update("update PARAM set PARAM_VALUE = '7'");
		}
	}

	@Test
	void geoCodeCacheReloadsTheTableAfterTheInterval() throws Exception {
		IPosStoreToGeoCodeCache cache = new IPosStoreToGeoCodeCache();
		cache.setDataSource(h2);
		cache.setIposStoreSql("select ID_STR_RT, ID_CD_GEO from GEO");
		cache.setRefreshInterval(60);
		assertEquals("G1", cache.getGeoCode("S1"));
		// A null geo code in the table reads back as null.
		assertNull(cache.getGeoCode("S2"));
		db.update("update GEO set ID_CD_GEO = 'G9' where ID_STR_RT = 'S1'");
		try {
			assertEquals("G1", cache.getGeoCode("S1"));
			age(cache, 61000);
			assertEquals("G9", cache.getGeoCode("S1"));
		} finally {
			db.update("update GEO set ID_CD_GEO = 'G1' where ID_STR_RT = 'S1'");
		}
	}

	@Test
	void storeCountryStateCacheReadsEveryStore() {
		StoreCountryStateCache cache = new StoreCountryStateCache();
		cache.setDataSource(h2);
		// The query aliases the columns to store, country and state for the cache to read.
		cache.setSelectCacheSql("select STORE as store, CO as country, ST as state from ADS");
		assertEquals("OH", cache.get("S1").getState());
		assertEquals("CA", cache.get("S2").getCountry());
		assertNull(cache.get("S2").getState());
		// An unknown store gives null.
		assertNull(cache.get("S9"));
	}

	@Test
	void timeZoneCacheGivesWholeHourRawOffsets() {
		TimeZoneCache cache = new TimeZoneCache();
		cache.setDataSource(h2);
		cache.setTimeZoneLookupSql("select ID_STR_RT, TZ from STORE_TZ");
		// Only whole-hour raw offsets come back: Asia/Kolkata, at +05:30, gives +0500, and
		// America/New_York gives -0500 with daylight time ignored.
		assertEquals("+0500", cache.lookupTimeZoneOffSet("S1"));
		assertEquals("-0500", cache.lookupTimeZoneOffSet("S3"));
		// A blank zone name gives null.
		assertNull(cache.lookupTimeZoneOffSet("S2"));
	}
}
