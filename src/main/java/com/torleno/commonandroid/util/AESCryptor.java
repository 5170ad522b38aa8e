package com.torleno.commonandroid.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Relatively simple AES Cryptor that mainly handles creation of encryption and decryption
 * cipher objects, as well as convenience interface that accepts/returns string. 
 */
public class AESCryptor {
    /**
     * Wraps one encrypting and one decrypting cipher built from a password-derived key and a fixed
     * IV, so equal plaintexts always give equal ciphertexts. The Cipher objects are shared and not
     * synchronized.
     */
    private static final String UTF8="UTF-8";

    /** The cipher for encryption. */
    private Cipher mEncryptor;
    /** The cipher for decryption. */
    private Cipher mDecryptor;
    /** The pattern used to prepend a registered key to the text being encrypted. */
    private static final String header = "com.android.vending.licensing.AESCryptor" + "-1|";

    /**
     * An invalid key exception is just a runtime exception wrapper around
     * the actual exception.
     */
    public static class CryptorException extends RuntimeException {
        public CryptorException(String s) {
            super(s);
        }
        public CryptorException(String s, Throwable cause) {
            super(s, cause);
        }
    }

    /** The static initialization vector. */
    private static final byte[] IV =
        { 16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74 };

    private static final String KEYGEN_ALGORITHM = "PBEWITHSHAAND256BITAES-CBC-BC";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    
    /**
     * Constructor
     *
     * @param salt (required) the salt of the password.
     * @param password1 - part of the password
     * @param password2 - the other part of the password
     */
    public AESCryptor(byte[] salt, String password1, String password2) {
        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
            // The key comes from the two password parts concatenated, the salt, 1024 iterations
            // and a 256-bit length. Only the raw key bytes are reused as an AES key.
            KeySpec keySpec = new PBEKeySpec((password1 + password2).toCharArray(), salt, 1024, 256);
            SecretKey tmp = secretKeyFactory.generateSecret(keySpec);
            SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
            
            mEncryptor = Cipher.getInstance(CIPHER_ALGORITHM);
            mEncryptor.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV));
            mDecryptor = Cipher.getInstance(CIPHER_ALGORITHM);
            mDecryptor.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(IV));            
            
            
        } catch (GeneralSecurityException e) {
            // Any provider or key failure is rethrown unchecked, so construction either fully
            // succeeds or throws.
            throw new CryptorException("Invalid environment", e);
        }
        
    }
    

    /**
     * Encrypt a string and store it with a short header then Base64-encode.
     *
     * @param original the string to be encrypted.
     */
    public String encrypt(String original) {
        // Null passes through as null, which keeps absent fields absent when persisting.
        if (original == null) {
        	return null;
        }
        
        try {
        	byte[] data = header.concat(original).getBytes(UTF8); 
        	byte[] encodedBytes = mEncryptor.doFinal(data);
        	return Base64.encode(encodedBytes);
        } catch (UnsupportedEncodingException e) {
            throw new CryptorException("Invalid environment", e);
        } catch (GeneralSecurityException e) {
            throw new CryptorException("Invalid environment", e);
        }
    }

    /**
     *  Check the prepended header, and return original string
     *
     * @param encrypted the encrypted string
     * @return the original string
     * @throws CryptorException if the string does not have the
     * appropriate header when unencrypted.
     */
    public String decrypt(String encrypted) {
    	if (encrypted == null) {
    		return null;
    	}
    	
        try {
            byte[] decodedBytes = Base64.decode(encrypted);
            byte[] decryptedBytes = mDecryptor.doFinal(decodedBytes);
            String result = new String(decryptedBytes, UTF8);
            // The plaintext must begin with the header. Otherwise a CryptorException is thrown
            // instead of returning garbage.
            if (result.indexOf(header) != 0) {
                throw new CryptorException("Header not found (invalid data or key):" + encrypted);
            }
            // 43 is the header's length: the 40-character prefix plus "-1|". It must change if the
            // header changes.
            result=result.substring(43, result.length());
            return result;
            
        } catch (Base64.DecoderException e) {
            throw new CryptorException(e.getMessage() + ":" + encrypted, e);
        } catch (IllegalBlockSizeException e) {
        	throw new CryptorException(e.getMessage() + ":" + encrypted, e);
        } catch (BadPaddingException e) {
        	throw new CryptorException(e.getMessage() + ":" + encrypted, e);
        } catch (UnsupportedEncodingException e) {
            throw new CryptorException("Invalid environment", e);
        }
    }
}
