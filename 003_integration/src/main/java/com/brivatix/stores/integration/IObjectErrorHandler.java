/*
 * Error callback variant that also carries an XML string and the business object involved.
 */
package com.brivatix.stores.integration;

public interface IObjectErrorHandler extends IErrorHandler {
	
	public void errorOccurred(String beanName, String reason, String xml, Exception ex, Object businessObject);
}
