package com.brivatix.stores.symmetric.corp.model;

/**
 * One parameter row: category, sub-category, name and value. The setters take the query row's
 * values as they come and keep their text.
 */
public class ParameterBean {
	private String category;
	private String subCategory;
	private String paramName;
	private String paramValue;

	public String getCategory() {
		return category;
	}

	public void setCategory(Object category) {
		this.category = toText(category);
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(Object subCategory) {
		this.subCategory = toText(subCategory);
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(Object paramName) {
		this.paramName = toText(paramName);
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(Object paramValue) {
		this.paramValue = toText(paramValue);
	}

	/**
	 * Null stays null; anything else keeps its toString text, so a BigDecimal 1.50 becomes "1.50".
	 */
	private static String toText(Object value) {
		return (value == null) ? null : value.toString();
	}
}
