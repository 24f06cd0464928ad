/*
 * Checked exception raised by the factory when no known format accepts the signature text.
 */
package com.brivatix.stores.signature;

public class UnknownSignatureTypeException extends Exception {

	private static final long serialVersionUID = 6325619553190109815L;

	public UnknownSignatureTypeException() {
		super();
	}

	public UnknownSignatureTypeException(String message) {
		super(message);
	}
}
