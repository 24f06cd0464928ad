package com.brivatix.stores.integration;

/**
 * Unchecked failure of a reader, wrapping its cause.
 */
public class ReaderException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The message and the cause are both passed on unchanged.
	 */
	public ReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
