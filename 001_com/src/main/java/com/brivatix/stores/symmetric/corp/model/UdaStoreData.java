package com.brivatix.stores.symmetric.corp.model;

/**
 * A store read from the store data: its id, time zone and flagship flag.
 */
public class UdaStoreData implements java.io.Serializable {
	private String storeId;
	private String timeZone;
	private boolean flagship;

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public boolean isFlagship() {
		return flagship;
	}

	/**
	 * Set from the flag column's text: "1", "Y" or "true" (any case) mean a flagship.
	 */
	public void setFlagship(String flagship) {
		// The text is trimmed first, so " y " counts. Null, "0", "N" and any other text mean not a
		// flagship.
		this.flagship = flagship != null
				&& ("1".equals(flagship.trim()) || "Y".equalsIgnoreCase(flagship.trim()) || "true".equalsIgnoreCase(flagship.trim()));
	}

	/**
	 * As the JMX command prints a store of findStoresWithNoRegion.
	 */
	@Override
	public String toString() {
		// For example "12345 (time zone America/New_York, flagship)".
		return storeId + " (time zone " + timeZone + (flagship ? ", flagship)" : ")");
	}
}
