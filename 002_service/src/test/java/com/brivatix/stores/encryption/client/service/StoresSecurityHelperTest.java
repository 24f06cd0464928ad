/*
 * Tests the StoresSecurityHelper singleton. It covers SHA-256 hashing, reading serialized keys
 * from files, encrypting to text, and decrypting with a list of keys where a key that fails is
 * passed over for the next. Failures come out as StoresSecurityException with an ErrorCode that
 * names the step.
 */
package com.brivatix.stores.encryption.client.service;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoresSecurityHelperTest {

	/**
	 * Each is sixteen ASCII bytes, a valid AES-128 key length; WRONG is a usable key that cannot
	 * decrypt what KEY encrypts.
	 */
	static final SecretKeySpec KEY = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
	static final SecretKeySpec WRONG = new SecretKeySpec("fedcba9876543210".getBytes(), "AES");

	final StoresSecurityHelper helper = StoresSecurityHelper.getInstance();

	@Test
	void hashIs64HexDigits() throws Exception {
		// SHA-256 of "t28" starts with a 0
		assertEquals("0e0b6ff8b45aedfe29856bf8a5e0cadd5bc37cfff83f9a6c59ead9c5bb267d6b", helper.hash("t28"));
	}

	@Test
	void keyListFileEncryptsAndDecryptsWithSalt(@TempDir File dir) throws Exception {
		File file = new File(dir, "keys.ser");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(new ArrayList<SecretKeySpec>(List.of(KEY)));
		}
		List<SecretKeySpec> keys = helper.getKeySpecList(file);
		// Only the first nine characters are fixed, and the rest differs with the salt, so it is
		// not compared; the 8 after crypto is the salt length that the tampering test changes.
		assertEquals("crypto8o|", helper.encrypt(keys, "hello").substring(0, 9));
		// Backslashes, the | separator and a newline all survive the round trip.
		for (String text : new String[] { "hello", "C:\\temp\\", "a|b|", "line\n" }) {
			assertEquals(text, helper.decrypt(keys, helper.encrypt(keys, text)), text);
		}
	}

	@Test
	void wrongKeyIsSkippedForTheNext() throws Exception {
		String encrypted = helper.encrypt(List.of(KEY), "hello");
		// The failing key is passed over and the next one decrypts.
		assertEquals("hello", helper.decrypt(List.of(WRONG, KEY), encrypted));
		StoresSecurityException e = assertThrows(StoresSecurityException.class,
				() -> helper.decrypt(List.of(WRONG), encrypted));
		// When every key fails, the error carries the decryption code.
		assertEquals(ErrorCode.ERROR_CODE_DECRYPTION, e.getErrorCode());
	}

	@Test
	void encryptionFailureKeepsThePlainTextOutOfItsMessage() {
		// Five bytes is not a valid AES key length, so encryption cannot start.
		SecretKeySpec unusable = new SecretKeySpec("short".getBytes(), "AES");
		StoresSecurityException e = assertThrows(StoresSecurityException.class,
				() -> helper.encrypt(List.of(unusable), "4111 1111 1111 1111"));
		assertEquals(ErrorCode.ERROR_CODE_ENCRYPTION, e.getErrorCode());
		// The card-like plain text must not leak into the exception message.
		assertFalse(e.getMessage().contains("4111"), e.getMessage());
	}

	@Test
	void tamperedSaltLengthIsRefused() throws Exception {
		// Claiming a salt length of 9 instead of 8 misreads the rest of the text, and decryption
		// fails.
		String tampered = helper.encrypt(List.of(KEY), "hello").replaceFirst("crypto8", "crypto9");
		StoresSecurityException e = assertThrows(StoresSecurityException.class,
				() -> helper.decrypt(List.of(KEY), tampered));
		assertEquals(ErrorCode.ERROR_CODE_DECRYPTION, e.getErrorCode());
	}

	@Test
	void emptyAndNullPassThrough() throws Exception {
		// Empty and null inputs come back as they are, with no prefix added.
		assertEquals("", helper.encrypt(List.of(KEY), ""));
		assertNull(helper.encrypt(List.of(KEY), null));
		assertEquals("", helper.decrypt(List.of(KEY), ""));
		assertNull(helper.decrypt(List.of(KEY), null));
	}

	@Test
	void unreadableKeyFilesGiveKeyspecCode(@TempDir File dir) throws Exception {
		File garbage = new File(dir, "garbage.ser");
		Files.writeString(garbage.toPath(), "not a key");
		// A missing file and a file that is not a serialized object both give the key-spec code,
		// for a single key and for a list.
		for (File file : new File[] { new File(dir, "missing.ser"), garbage }) {
			assertEquals(ErrorCode.ERROR_CODE_KEYSPEC,
					assertThrows(StoresSecurityException.class, () -> helper.getKeySpec(file)).getErrorCode());
			assertEquals(ErrorCode.ERROR_CODE_KEYSPEC,
					assertThrows(StoresSecurityException.class, () -> helper.getKeySpecList(file)).getErrorCode());
		}
	}
}
