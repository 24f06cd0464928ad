/*
 * Fills the parent's template for a clock-punch row, then replaces %COUNTRY% and %STATE% with
 * values from the store country/state cache, keyed by the row's ID_STR_RT value. If the store is
 * missing from the cache, or its country or state is null, the row is aborted with
 * IllegalStateException instead of being published with blanks.
 */
package com.brivatix.stores.symmetric.corp;

import com.brivatix.stores.symmetric.corp.cache.StoreCountryStateCache;

import org.jumpmind.db.model.Table;
import org.jumpmind.db.sql.DmlStatement;

/**
 * This filter tacks on a country and state for each clock punch that is
 * published, looked up from the store the punch came from.
 */
public class ClockPunchPublisherFilter extends TemplatedPublisherFilter {

	/**
	 * Must be set before fillOutTemplate runs, because it is dereferenced on every row.
	 */
	private StoreCountryStateCache storeCountryStateCache;

	public void setStoreCountryStateCache(StoreCountryStateCache storeCountryStateCache) {
		this.storeCountryStateCache = storeCountryStateCache;
	}

	@Override
	protected String fillOutTemplate(DmlStatement.DmlType dmlType, String template, Table table, String[] data, String[] keys) {
		template = super.fillOutTemplate(dmlType, template, table, data, keys);
		// The store column is located by name in the row's table, so its position in the row may
		// vary.
		String storeId = data[table.getColumnIndex("ID_STR_RT")];
		StoreCountryStateCache.StoreCountryState countryState = storeCountryStateCache.get(storeId);
		
		if (countryState == null) {
			throw new IllegalStateException(String.format("Could not find the store, %s, in the database.", storeId));
		}
		
		if (countryState.getCountry() == null) {
			throw new IllegalStateException(String.format("The country was null on the address table or there was no lo_ads record for the store, %s", storeId));
		}

		if (countryState.getState() == null) {
			throw new IllegalStateException(String.format("The state was null on the address table for the store, %s", storeId));
		}

		template = template.replace("%COUNTRY%", (countryState == null) ? "" : countryState.getCountry());
		template = template.replace("%STATE%", (countryState == null) ? "" : countryState.getState());

		// The filled template is logged at info level for each row.
		logger.info("template=" + template);
		return template;
	}
}
