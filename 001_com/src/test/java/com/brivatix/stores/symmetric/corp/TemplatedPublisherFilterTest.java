/*
 * Tests TemplatedPublisherFilter and ClockPunchPublisherFilter. TemplatedPublisherFilter fills a
 * content template for each row of its table, places the result between a header and a footer, and
 * hands the batch text to a publisher at batchComplete. ClockPunchPublisherFilter also fills
 * COUNTRY and STATE from a store cache. The filter helper wires in a publisher that records each
 * text in sent.
 */
package com.brivatix.stores.symmetric.corp;

import static org.junit.jupiter.api.Assertions.*;

import com.brivatix.stores.symmetric.corp.cache.StoreCountryStateCache;
import com.brivatix.stores.symmetric.corp.format.DateFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jumpmind.db.model.Table;
import org.jumpmind.symmetric.io.data.CsvData;
import org.jumpmind.symmetric.io.data.DataContext;
import org.jumpmind.symmetric.io.data.DataEventType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class TemplatedPublisherFilterTest {

	static final Table PUNCH = Table.buildTable("ANF_CLOCK_PUNCH", new String[] { "ID" },
			new String[] { "ID", "DAY", "NOTE", "ID_STR_RT" });

	final List<String> sent = new ArrayList<>();

	static CsvData row(DataEventType type, String key, String... values) {
		CsvData data = new CsvData(type);
		// An empty value list leaves ROW_DATA null, as for the DELETE row, whose only data is its
		// key.
		data.putParsedData(CsvData.ROW_DATA, values.length > 0 ? values : null);
		data.putParsedData(CsvData.PK_DATA, new String[] { key });
		return data;
	}

	<T extends TemplatedPublisherFilter> T filter(T filter, String content) {
		filter.setPublisher((ctx, text) -> sent.add(text));
		filter.setTableName("ANF_CLOCK_PUNCH");
		// The < and > markers show where the header and footer templates land in the expected
		// string.
		filter.setHeaderTableTemplate("<");
		filter.setContentTableTemplate(content);
		filter.setFooterTableTemplate(">");
		return filter;
	}

	@Test
	void publishesTheBatchTextWithFormattedColumns() {
		TemplatedPublisherFilter filter = filter(new TemplatedPublisherFilter(), "[%ID%|%DAY%|%NOTE%|%ID_STR_RT%]");
		filter.setColumnNameToFormatter(Map.of("DAY", new DateFormat(),
				"ID_STR_RT", (table, all, value) -> value + "/" + all[table.getColumnIndex("ID")]));
		DataContext ctx = new DataContext();
		assertTrue(filter.beforeWrite(ctx, PUNCH, row(DataEventType.INSERT, "1", "1", "2013-05-07 10:22:31", null, "S1")));
		// A DELETE row has no row data, so its placeholders stay as written while ID is still
		// filled from the key.
		filter.beforeWrite(ctx, PUNCH, row(DataEventType.DELETE, "2"));
		// A row of any other table is ignored.
		filter.beforeWrite(ctx, Table.buildTable("OTHER", new String[] { "ID" }, new String[] { "ID" }),
				row(DataEventType.INSERT, "3", "3"));
		// Rows are only collected until batchComplete.
		assertTrue(sent.isEmpty());
		filter.batchComplete(ctx);
		// The null NOTE gives an empty field, and DateFormat drops the time of day.
		assertEquals(List.of("<[1|2013-05-07||S1/1][2|%DAY%|%NOTE%|%ID_STR_RT%]>"), sent);
	}

	ClockPunchPublisherFilter clockPunchFilter() {
		StoreCountryStateCache stores = new StoreCountryStateCache();
		stores.addStoreCountryState("S1", "US", "OH");
		// S2 lacks a country and S3 a state, for the failure cases below.
		stores.addStoreCountryState("S2", null, "OH");
		stores.addStoreCountryState("S3", "US", null);
		ClockPunchPublisherFilter filter = filter(new ClockPunchPublisherFilter(), "%ID_STR_RT%:%COUNTRY%-%STATE%;");
		filter.setStoreCountryStateCache(stores);
		return filter;
	}

	@Test
	void clockPunchAddsCountryAndState() {
		ClockPunchPublisherFilter filter = clockPunchFilter();
		DataContext ctx = new DataContext();
		filter.beforeWrite(ctx, PUNCH, row(DataEventType.INSERT, "1", "1", "2013-05-07", "in", "S1"));
		filter.batchComplete(ctx);
		assertEquals(List.of("<S1:US-OH;>"), sent);
	}

	@ParameterizedTest
	@CsvSource({ "S2,The country was null", "S3,The state was null", "S9,'Could not find the store, S9,'" })
	void clockPunchRefusesAStoreWithoutCountryOrState(String store, String message) {
		IllegalStateException ex = assertThrows(IllegalStateException.class, () -> clockPunchFilter()
				.beforeWrite(new DataContext(), PUNCH, row(DataEventType.INSERT, "1", "1", "2013-05-07", "in", store)));
		assertTrue(ex.getMessage().startsWith(message), ex.getMessage());
	}
}
