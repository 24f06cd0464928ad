/*
 * Error callback receiving the reporting bean's name, a reason, a possibly null exception and the
 * message.
 */
package com.brivatix.stores.integration;

public interface IErrorHandler {
	
	public void errorOccurred(String beanName, String reason, Exception ex, String message);
}
