package com.brivatix.stores.encryption.client.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

/**
*
* This interface handles the encryption and decryption
* logic.
*
*/
public interface StoresSecurityService {

/**
* Reads the key spec required for
* encryption and decryption from the given file.
* 
* @param file
* @return the key spec
* @throws StoresSecurityException
*/
public SecretKeySpec getKeySpec(File file) throws StoresSecurityException;

/**
* Hashes the string to hash using SHA-256.
*
* @param strToHash
* @return hashed
* @throws StoresSecurityException
*/
public String hash(String strToHash) throws StoresSecurityException;

/**
* This method optionally includes the salt information
* and encrypts the string to encrypt.
* 
* @param secretKeySpecList
* @param strToEncrypt
* @return encrypted
* @throws StoresSecurityException
*/
public String encrypt(List<SecretKeySpec> secretKeySpecList,String strToEncrypt) throws StoresSecurityException;

/**
* This method looks for salt information in the
* encrypted string and processes it before
* decrypting the encrypted string.
* 
* @param secretKeySpecList
* @param strToDecrypt
* @return decrypted
* @throws StoresSecurityException
*/
public String decrypt(List<SecretKeySpec> secretKeySpecList, String strToDecrypt) throws StoresSecurityException;

/**
* Reads the list of key specs from the given file.
*
* @param file
* @return the key spec list
* @throws StoresSecurityException
*/
public ArrayList<SecretKeySpec> getKeySpecList(File file) throws StoresSecurityException;

}
