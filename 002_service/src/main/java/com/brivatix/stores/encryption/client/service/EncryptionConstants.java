/*
 * Holds the cipher, hash and salt-format values shared by hashing, encryption, salting and salt
 * checking.
 */
package com.brivatix.stores.encryption.client.service;

public class EncryptionConstants {
public final static String SALT_SEPARATOR = "|";
public final static Integer SALT_LENGTH = 3;
public final static String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
public final static String HASH_ALGORITHM = "SHA-256";
public final static String SALT_WORD = "crypto";
}
