package com.brivatix.stores.integration;

/**
 * Unchecked failure of a writer, wrapping its cause.
 */
public class WriterException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is derived from the cause's toString.
	 */
	public WriterException(Throwable cause) {
		super(cause);
	}
}
