/*
 * Forwards hashing, key loading, encryption and decryption to one StoresSecurityServiceImpl built
 * in the private constructor. getInstance creates the single helper on its first call and returns
 * that same helper afterwards, so all callers share one service. A typical flow loads keys with
 * getKeySpecList and passes the list to encrypt or decrypt.
 */
package com.brivatix.stores.encryption.client.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

/**
 * Create Instance of StoresSecurityService Interface 
 * and call its methods
 *
 */
public class StoresSecurityHelper  {
	
	private static StoresSecurityHelper storesSecurityHelper = null;
	private StoresSecurityService secureService;

private StoresSecurityHelper() {
		secureService = new StoresSecurityServiceImpl();
	}
	
	public static StoresSecurityHelper getInstance() {
		if (storesSecurityHelper == null) {
			storesSecurityHelper = new StoresSecurityHelper();
			return storesSecurityHelper;
		} else {
			return storesSecurityHelper;
		}
	}

	public String hash(String strToHash) throws StoresSecurityException{
		return secureService.hash(strToHash);
	}

	public SecretKeySpec getKeySpec(File file) throws StoresSecurityException {
		return secureService.getKeySpec(file);
	}

	/**
	 * Null or empty text comes back unchanged; otherwise the first key that succeeds is used, and
	 * the result is prefixed with the salt.
	 */
	public String encrypt(List<SecretKeySpec> secretKeySpecList, String strToEncrypt) throws StoresSecurityException {
		return secureService.encrypt(secretKeySpecList, strToEncrypt);
	}

	public String decrypt(List<SecretKeySpec> secretKeySpecList, String strToDecrypt) throws StoresSecurityException {
		return secureService.decrypt(secretKeySpecList, strToDecrypt);
	}


	public ArrayList<SecretKeySpec> getKeySpecList(File file) throws StoresSecurityException {
		return secureService.getKeySpecList(file);
	}
}
