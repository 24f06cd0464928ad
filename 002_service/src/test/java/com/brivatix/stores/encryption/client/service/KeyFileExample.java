package com.brivatix.stores.encryption.client.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * Example: writes a key file (key.ser) and a key list file (keys.ser) of serialized AES
 * SecretKeySpecs in the working folder, reads them back through StoresSecurityHelper, then hashes,
 * encrypts and decrypts a few texts, also with a wrong key first in the list.
 */
public class KeyFileExample {

	/**
	 * Writes key.ser and keys.ser into the working folder, replacing any files of those names.
	 */
	public static void main(String[] args) throws Exception {
		SecretKeySpec key = newKey();
		write("key.ser", key);
		write("keys.ser", new ArrayList<SecretKeySpec>(List.of(key)));

		StoresSecurityHelper helper = StoresSecurityHelper.getInstance();
		SecretKeySpec readKey = helper.getKeySpec(new File("key.ser"));
		List<SecretKeySpec> keys = helper.getKeySpecList(new File("keys.ser"));
		// The list starts with a fresh key that cannot decrypt, so the last line shows decrypt
		// going on to the next key.
		List<SecretKeySpec> wrongFirst = List.of(newKey(), readKey);

		// A backslash and "|" are in the texts since "|" appears in the encrypted form; these
		// check that such texts come back whole.
		for (String text : new String[] { "Secret text", "C:\\temp\\", "a|b|" }) {
			String encrypted = helper.encrypt(keys, text);
			System.out.println("text:      " + text);
			System.out.println("hash:      " + helper.hash(text));
			System.out.println("encrypted: " + encrypted);
			System.out.println("decrypted: " + helper.decrypt(keys, encrypted));
			System.out.println("decrypted, wrong key first: " + helper.decrypt(wrongFirst, encrypted));
		}
	}

	private static SecretKeySpec newKey() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		// 128 bits gives a 16-byte AES key.
		generator.init(128);
		return new SecretKeySpec(generator.generateKey().getEncoded(), "AES");
	}

	private static void write(String file, Object keys) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(keys);
		}
	}
}
