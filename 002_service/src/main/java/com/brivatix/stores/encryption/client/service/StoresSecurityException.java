/*
 * Checked exception that keeps the ErrorCode of a failed security operation for callers to
 * inspect.
 */
package com.brivatix.stores.encryption.client.service;

public class StoresSecurityException extends Exception {

	private static final long serialVersionUID = -5551552906411637728L;
	private final ErrorCode errorCode;
	
	public StoresSecurityException(String message, ErrorCode errorCode) {
		// The message is the code's text followed directly by the detail, with no separator
		// between them.
		super(errorCode.toString() + message);
		this.errorCode = errorCode;
	}
	
	public ErrorCode getErrorCode()
	  {
	    return errorCode;
	  }		
}
