package com.brivatix.stores.encryption.client.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StoresSecurityServiceImpl implements StoresSecurityService {

	private static final Logger logger = LogManager.getLogger(StoresSecurityServiceImpl.class);

	/**
	 * Hashes the string to hash using SHA-256
	 *
	 */
	public String hash(String strToHash) throws StoresSecurityException {
		try {
			// Static getInstance method is called with hashing SHA-256
			MessageDigest md = MessageDigest.getInstance(EncryptionConstants.HASH_ALGORITHM);
			// digest() method is called to calculate message digest
			// of an input digest() return array of byte
			byte[] messageDigest = md.digest(strToHash.getBytes());
			// Convert byte array into signum representation
			BigInteger no = new BigInteger(1, messageDigest);
			// Convert message digest into hex value
			String hashtext = no.toString(16);
			// Add preceding 0s to make it 64 hex digits
			while (hashtext.length() < 64) {
				// SHA-256 gives 32 bytes, which is 64 hex digits, but BigInteger drops leading
				// zeros. A digest starting 0x0a prints with 63 digits, and one "0" is added.
				hashtext = "0" + hashtext;
			}
			// Return the HashText
			return hashtext;
		} catch (Exception ex) {
			logger.error("Error while hashing: "+ ex.getMessage());
			throw new StoresSecurityException(ex.getMessage(), ErrorCode.ERROR_CODE_HASH);
		}
	}

	/**
	 * Reads the serialized key spec required for encryption and decryption from the file
	 *
	 */
	public SecretKeySpec getKeySpec(File fileContainingKeyObject) throws StoresSecurityException {
		logger.info("GetKeySpec from file:"+fileContainingKeyObject.getAbsolutePath());
		SecretKeySpec secretKeySpec = null;
		try (FileInputStream fileIn = new FileInputStream(fileContainingKeyObject.getAbsolutePath());
				ObjectInputStream objectIn = new ObjectInputStream(fileIn)) {
			// The file must hold one serialized SecretKeySpec. Any other object fails the cast and
			// is reported as ERROR_CODE_KEYSPEC.
			secretKeySpec = (SecretKeySpec) objectIn.readObject();
		}  catch (Exception e) {
			logger.error("Error while getKeySpec from file: "+ e.getMessage());
			throw new StoresSecurityException(e.getMessage(), ErrorCode.ERROR_CODE_KEYSPEC);
		}
		logger.info("Completed getKeySpec from file:"+fileContainingKeyObject.getAbsolutePath());
		return secretKeySpec;
	}

	/**
	 * This method optionally includes the salt information and encrypts the string
	 * to encrypt
	 *
	 */
	public String encrypt(List<SecretKeySpec> secretKeySpecList, String strToEncrypt) throws StoresSecurityException {
		logger.info("Start util.encrypt");
		// Null and "" are returned unchanged and are not encrypted.
		if (!(strToEncrypt == null || strToEncrypt.equals(""))) {
			String encryptedString = "";
			// The first key that encrypts wins. A failing key is logged and the next one is tried.
			for (SecretKeySpec secretKeySpec : secretKeySpecList) {
				try {
					Cipher cipher = Cipher.getInstance(EncryptionConstants.CIPHER_ALGORITHM);
					cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
					byte[] encodedBytes = Base64.encodeBase64(
							cipher.doFinal(strToEncrypt.getBytes(Charset.defaultCharset())), false);
					encryptedString = new String(encodedBytes, StandardCharsets.UTF_8);
					try {
						// A salt failure is only logged, and the unsalted Base64 text is returned.
						encryptedString = addSalt(strToEncrypt, encryptedString);
					}catch(Exception e) {
						logger.error("Failed to addSalt while encrypting");
						logger.error(e.getMessage());
					}
					logger.info("End util.encrypt");
					return encryptedString;
				} catch (Exception e) {
					logger.error("Failed to encrypt with a key. Trying next key");
					logger.error(e.getMessage());
				}
			}
			// Reached only when every key failed or the list was empty.
			if (encryptedString.equals("")) {
				logger.error("Error while encrypting from Util using keyspecList");
				throw new StoresSecurityException("Error while encrypting",
						ErrorCode.ERROR_CODE_ENCRYPTION);
			}
			return encryptedString;
		} else {
			logger.info("Not encrypting empty/null input:" + strToEncrypt);
			return strToEncrypt;
		}
	}

	/**
	 * This method looks for salt information in the encrypted string and processes
	 * it before decrypting the encrypted string
	 *
	 */
	public String decrypt(List<SecretKeySpec> secretKeySpecList, String inStrToDecrypt) throws StoresSecurityException {
		logger.info("Start util.decrypt:" + inStrToDecrypt);
		if (!(inStrToDecrypt == null || inStrToDecrypt.equals(""))) {
			String decryptedString = "";
			String saltString = null;
			String strToDecrypt = inStrToDecrypt;
			// Both tests are needed because Base64 may begin with "crypto" but never contains "|".
			// Input without a salt is decrypted whole.
			if (inStrToDecrypt.startsWith(EncryptionConstants.SALT_WORD) && 
				inStrToDecrypt.contains(EncryptionConstants.SALT_SEPARATOR)) {
				// the salt ends at the last separator: its last plain character may be one, Base64 never is
				saltString = inStrToDecrypt.substring(0, inStrToDecrypt.lastIndexOf(EncryptionConstants.SALT_SEPARATOR));
				// This part keeps the leading "|". Commons-codec Base64 decoding skips characters
				// outside its alphabet.
				strToDecrypt = inStrToDecrypt.substring(saltString.length());
			}
			for (SecretKeySpec secretKeySpec : secretKeySpecList) {
				try {
					Cipher cipher = Cipher.getInstance(EncryptionConstants.CIPHER_ALGORITHM);
					cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
					decryptedString = new String(cipher.doFinal(Base64.decodeBase64(strToDecrypt.getBytes())));
					if (saltString != null) {
						// A wrong key can still yield valid padding. The salt check rejects it,
						// and the catch below moves on to the next key.
						if (verifySalt(decryptedString, saltString) == false) {
							throw new StoresSecurityException("Error while decrypting - verifySalt process: String :"+inStrToDecrypt,
									ErrorCode.ERROR_CODE_DECRYPTION);
						}
					}
					logger.info("End decrypt:" + inStrToDecrypt);
					return decryptedString;
				} catch (Exception e) {
					logger.error("Failed to decrypt with a key. Trying to Decrypt:" + inStrToDecrypt);
					logger.error(e.getMessage());
					// Reset so that the check after the loop throws when no key succeeded.
					decryptedString = "";
				}
			}
			if (decryptedString.equals("")) {
				logger.error("Error while decrypting from Util : " + inStrToDecrypt);
				throw new StoresSecurityException("Error while decrypting: String :"+inStrToDecrypt, ErrorCode.ERROR_CODE_DECRYPTION);
			}
			return decryptedString;
		} else {
			logger.error("Not decrypting empty/null input:" + inStrToDecrypt);
			return inStrToDecrypt;
		}
	}

	/**
	 * Reads the serialized list of key specs from the file
	 *
	 */
	public ArrayList<SecretKeySpec> getKeySpecList(File fileContainingKeys) throws StoresSecurityException {

		ArrayList<SecretKeySpec> secretKeySpecList = null;
		logger.info("Begin getKeySpecList:" + fileContainingKeys.getAbsolutePath());
		try (FileInputStream fileIn = new FileInputStream(fileContainingKeys.getAbsolutePath());
				ObjectInputStream objectIn = new ObjectInputStream(fileIn)) {
			// The cast checks only that the object is an ArrayList. The element types are not
			// checked here.
			secretKeySpecList = (ArrayList<SecretKeySpec>) objectIn.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error while getKeySpecList:" + e.getMessage());
			throw new StoresSecurityException(e.getMessage(), ErrorCode.ERROR_CODE_KEYSPEC);
		}
		logger.info("End getKeySpecList. Size of list:" + secretKeySpecList.size());
		return secretKeySpecList;
	}

	/**
	 * Prefixes the encrypted string with the salt word, the padded plain length,
	 * the last plain character and the separator
	 */
	private String addSalt(String strToEncrypt, String encryptedString) {
		int strLen = strToEncrypt.length();
		// Needs at least one character, which encrypt ensures by skipping "".
		String lastChar = strToEncrypt.substring(strLen - 1);
		if (lastChar.equals("\\")) {
			lastChar = "\\\\";
		}
		// For example, "abc" gives "crypto6c|" and "a\" gives "crypto5\\|".
		String saltString = EncryptionConstants.SALT_WORD + (strLen + EncryptionConstants.SALT_LENGTH) +
				lastChar + EncryptionConstants.SALT_SEPARATOR;
		return saltString + encryptedString;
	}

	private static String removeLastCharRegex(String s) {
		// (?s) lets "." match a line terminator, and \z is the absolute end, so any final
		// character is removed.
		return (s == null) ? null : s.replaceAll("(?s).\\z", "");
	}

	/**
	 * Checks the decrypted length against the length stored in the salt
	 */
	private boolean verifySalt(String decryptedString, String saltString) {
		if (saltString.startsWith(EncryptionConstants.SALT_WORD)) {
			// For example, "crypto6c" becomes "6c", then "6" after the last character is removed,
			// and 6 - 3 = 3.
			saltString = saltString.replaceFirst(EncryptionConstants.SALT_WORD, "");// crypto
			saltString = removeLastCharRegex(saltString.replace("\\\\", "\\"));// Removing last character, which addSalt doubles if a backslash
			// A non-numeric length throws NumberFormatException, which decrypt catches before
			// trying the next key.
			int strLen = Integer.parseInt(saltString) - EncryptionConstants.SALT_LENGTH;
			// Only the length is compared. The stored last character is dropped without being
			// checked.
			if (decryptedString.length() != strLen){
					return false;
			}
			return true;
		}
		return false;
	}
}
