/*
 * Tags a StoresSecurityException with the step that failed: hashing, reading a key file,
 * encrypting or decrypting.
 */
package com.brivatix.stores.encryption.client.service;

public enum ErrorCode {
	ERROR_CODE_HASH,
	ERROR_CODE_KEYSPEC,
	ERROR_CODE_ENCRYPTION,
	ERROR_CODE_DECRYPTION
}
