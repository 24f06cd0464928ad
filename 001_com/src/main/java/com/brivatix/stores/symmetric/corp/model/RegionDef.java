/*
 * Plain holder for a region's id, a store limit, a count of assigned stores and a string of
 * flagship store ids. Nothing checks the count against the limit; the numbers start at zero and
 * the strings at null.
 */
package com.brivatix.stores.symmetric.corp.model;

public class RegionDef {
	private String regionId;
	private int maxStores;
	private int numAssignedStores;
	private String flagshipStoreIds;

	public String getFlagshipStoreIds() {
		return flagshipStoreIds;
	}

	public void setFlagshipStoreIds(String flagshipStoreIds) {
		this.flagshipStoreIds = flagshipStoreIds;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public int getMaxStores() {
		return maxStores;
	}

	public void setMaxStores(int maxStores) {
		this.maxStores = maxStores;
	}

	public int getNumAssignedStores() {
		return numAssignedStores;
	}

	public void setNumAssignedStores(int numAssignedStores) {
		this.numAssignedStores = numAssignedStores;
	}

}
