/*
 * Tests three column formatters, each called with the table, the row's values and the column's own
 * value. DateFormat cuts a timestamp to its day. PeoplesoftStoreIdFormat rewrites store ids in the
 * old style. PeoplesoftTimestampFormat writes timestamps with a zone offset taken from the row, or
 * else from the store's zone in a TimeZoneCache backed by an H2 table.
 */
package com.brivatix.stores.symmetric.corp.format;

import static org.junit.jupiter.api.Assertions.*;

import com.brivatix.stores.symmetric.corp.cache.TimeZoneCache;

import java.text.ParseException;

import org.h2.jdbcx.JdbcDataSource;
import org.jumpmind.db.model.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.jdbc.core.JdbcTemplate;

class FormatTest {

	@Test
	void dateFormatKeepsTheDay() throws Exception {
		assertEquals("2013-05-07", new DateFormat().format(null, null, "2013-05-07 10:22:31"));
		// Text shorter than a full date is returned as is, and null stays null.
		assertEquals("2013-05", new DateFormat().format(null, null, "2013-05"));
		assertNull(new DateFormat().format(null, null, null));
	}

	@ParameterizedTest
	@CsvSource({ "false,10042,10042", "true,10042,A42", "true,2007,K7", "true,3100,H100", "true,40001,R1",
			"true,5012,G12", "true,9042,042" })
	void storeIdFormatReplacesTheBrandDigitInTheOldStyle(boolean old, String storeId, String expected) throws Exception {
		PeoplesoftStoreIdFormat format = new PeoplesoftStoreIdFormat();
		format.setUseOldPeoplesoftStoreIdFormat(old);
		assertEquals(expected, format.format(null, null, storeId));
	}

	@Test
	void timestampFormatTakesTheOffsetFromTheRowElseTheStoresTimeZone() throws Exception {
		JdbcDataSource h2 = new JdbcDataSource();
		h2.setURL("jdbc:h2:mem:formats;DB_CLOSE_DELAY=-1");
		new JdbcTemplate(h2).execute("create table STORE_TZ (ID_STR_RT varchar(10), TZ varchar(40));"
				+ "insert into STORE_TZ values ('S1', 'America/Chicago')");
		TimeZoneCache timeZones = new TimeZoneCache();
		timeZones.setDataSource(h2);
		timeZones.setTimeZoneLookupSql("select ID_STR_RT, TZ from STORE_TZ");
		PeoplesoftTimestampFormat format = new PeoplesoftTimestampFormat();
		format.setTimeZoneCache(timeZones);

		// Three layouts: one with a TIMEZONE_OFFSET column, one with only the store, and one with
		// neither.
		Table withOffset = Table.buildTable("T", new String[0], new String[] { "ID_STR_RT", "TS", "TIMEZONE_OFFSET" });
		Table withStore = Table.buildTable("T", new String[0], new String[] { "ID_STR_RT", "TS" });
		Table noStore = Table.buildTable("T", new String[0], new String[] { "TS" });
		String ts = "2013-05-07 10:22:31.123456";
		// The row's -05:00 wins over the store's zone, and .123456 prints as .123000, so only
		// milliseconds survive, padded to six digits.
		assertEquals("2013-05-07T10:22:31.123000-0500",
				format.format(withOffset, new String[] { "S1", ts, "-05:00" }, ts));
		// Without an offset column, S1's America/Chicago gives -0600, its standard offset,
		// although May 7 falls in daylight time; the missing fraction prints as .000000.
		assertEquals("2013-05-07T10:22:31.000000-0600",
				format.format(withStore, new String[] { "S1", "2013-05-07 10:22:31" }, "2013-05-07 10:22:31"));
		// With no store column at all, the offset is -0000.
		assertEquals("2013-05-07T10:22:31.123000-0000", format.format(noStore, new String[] { ts }, ts));
		// A blank value is passed back unchanged.
		assertEquals(" ", format.format(noStore, new String[] { " " }, " "));
		IllegalStateException missing = assertThrows(IllegalStateException.class,
				() -> format.format(withStore, new String[] { "S9", ts }, ts));
		// A store missing from the cache fails with a message naming external_id='S9'.
		assertTrue(missing.getMessage().contains("external_id='S9'"));
		// A value not in year-first form raises ParseException.
		assertThrows(ParseException.class, () -> format.format(noStore, new String[] { "07/05/2013" }, "07/05/2013"));
	}
}
