package com.brivatix.stores.integration;

/**
 * Unchecked failure of a transform.
 */
public class TransformException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is carried; no cause is kept.
	 */
	public TransformException(String message) {
		super(message);
	}
}
