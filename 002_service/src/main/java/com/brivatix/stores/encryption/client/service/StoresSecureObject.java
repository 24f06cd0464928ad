/*
 * Simple mutable holder for a cipher algorithm name, a hash algorithm name and a salt length.
 */
package com.brivatix.stores.encryption.client.service;

public class StoresSecureObject {

	private String cipherAlgorithm;
	private String hashAlgorithm;
	/**
	 * Salt length is held as text here, whereas EncryptionConstants.SALT_LENGTH is an Integer.
	 */
	private String saltLength;

	public String getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	public void setCipherAlgorithm(String cipherAlgorithm) {
		this.cipherAlgorithm = cipherAlgorithm;
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	public void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public String getSaltLength() {
		return saltLength;
	}

	public void setSaltLength(String saltLength) {
		this.saltLength = saltLength;
	}
}
