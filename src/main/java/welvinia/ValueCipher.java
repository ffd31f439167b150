/*
 * Turns strings into Base64 ciphertext and back with AES in CBC mode with PKCS5 padding, leaving
 * the cipher work to CryptoUtils. encrypt goes from UTF-8 bytes through aesEncrypt to Base64 text,
 * and decrypt runs the same steps in reverse. The hex key is passed in on each call, while the
 * transformation, algorithm and IV are instance fields shared by both methods. Every checked
 * failure is logged and rethrown as a CryptoException carrying ERR_CRYPTO_ENCRYPT_VALUE or
 * ERR_CRYPTO_DECRYPT_VALUE.
 */
package welvinia;

import android.util.Base64;
import android.util.Log;

import com.rensatec.sl.ar.android.storage.pss.exception.CryptoException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Responsible for encrypting and decrypting string values.
 * 
 */
public class ValueCipher {
	
	private static final String TAG = "ValueCipher";
	
	/**
	 * Both methods read these three fields, so text encrypted under one set of values can only be
	 * decrypted with the same transformation, algorithm, IV and key.
	 */
	private String transformation = "AES/CBC/PKCS5Padding";
	private String algorithm = "AES";
	private String ivHex = "064A3B97FE123A5FD224CDEE3B1EE038";
	
	/**
	 * Creates a new cipher instance for encryption and decryption.
	 */
	public ValueCipher() {		
	}		
	
	/**
	 * Encrypts the specified value using the specified
	 * secret key, the fixed initialization vector and algorithm.
	 * 
	 * @param value Plain text value.
	 * @param keyHex Secret key in hexadecimal.
	 * @return The value encrypted as a string.
	 * @throws CryptoException
	 */
	public String encrypt(String value, String keyHex) throws CryptoException {

		Log.v(TAG, "Encrypting value...");

		// The key byte length chooses the AES key size; a length AES does not accept fails at
		// cipher init as InvalidKeyException.
		byte[] keyBytes = HexCodec.hexToBytes(keyHex);
		byte[] ivBytes = HexCodec.hexToBytes(ivHex);

		byte[] strBytes;
		try {
			strBytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {		
			Log.e(TAG, "Unsupported enconding [UTF-8]", e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_ENCRYPT_VALUE, "Unsupported enconding [UTF-8]", e);
		}
		
		try {
			
			// PKCS5 padding rounds the output up to the next whole 16-byte block: 5 plaintext
			// bytes give 16, and exactly 16 give 32. The Base64.DEFAULT text may contain line
			// breaks, and decrypt decodes with the same flag.
			byte[] cipherBytes = CryptoUtils.aesEncrypt(strBytes, keyBytes, ivBytes, transformation, algorithm);
			
			// Returns a base 64 encoded string.
			return Base64.encodeToString(cipherBytes, Base64.DEFAULT);
			
		} catch (InvalidKeyException e) {
			
			// Each catch logs at error level and wraps the exception, keeping the original as the
			// cause.
			Log.e(TAG, "Invalid key: " + e.getMessage(), e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_ENCRYPT_VALUE, "Invalid key: " + e.getMessage(), e);
			
		} catch (NoSuchAlgorithmException e) {
			
			Log.e(TAG, "Unsupported transformation [" + transformation + "]", e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_ENCRYPT_VALUE, "Unsupported transformation [" + transformation + "]", e);
			
		} catch (NoSuchPaddingException e) {
			
			Log.e(TAG, "Invalid padding scheme: " + e.getMessage(), e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_ENCRYPT_VALUE, "Invalid padding scheme: " + e.getMessage(), e);
			
		} catch (IllegalBlockSizeException e) {
			
			Log.e(TAG, "Invalid block size: " + e.getMessage(), e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_ENCRYPT_VALUE, "Invalid block size: " + e.getMessage(), e);
			
		} catch (BadPaddingException e) {
			
			Log.e(TAG, "Invalid padding: " + e.getMessage(), e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_ENCRYPT_VALUE, "Invalid padding: " + e.getMessage(), e);
			
		} catch (InvalidAlgorithmParameterException e) {
			
			Log.e(TAG, "Invalid initialization vector: " + e.getMessage(), e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_ENCRYPT_VALUE, "Invalid initialization vector: " + e.getMessage(), e);
			
		}
		
	}	
	
	/**
	 * Decrypts the specified encrypted value using the specified
	 * secret key, the fixed initialization vector and algorithm.
	 * 
	 * @param encryptedValue Cipher text value.
	 * @param keyHex Secret key in hexadecimal.
	 * @return The value decrypted as a string.
	 * @throws CryptoException
	 */
	public String decrypt(String encryptedValue, String keyHex) throws CryptoException {

		Log.v(TAG, "Decrypting value...");

		byte[] keyBytes = HexCodec.hexToBytes(keyHex);
		byte[] ivBytes = HexCodec.hexToBytes(ivHex);
		// Malformed Base64 throws IllegalArgumentException from this call, outside the try, so it
		// reaches the caller unwrapped rather than as a CryptoException.
		byte[] encryptedBytes = Base64.decode(encryptedValue, Base64.DEFAULT);
		
		try {
		
			// Input whose length is not a whole number of 16-byte blocks fails with
			// IllegalBlockSizeException; a wrong key or altered data usually shows up as
			// BadPaddingException.
			byte[] strBytes = CryptoUtils.aesDecrypt(encryptedBytes, keyBytes, ivBytes, transformation, algorithm);
			
			// Decodes as UTF-8 to match the encoding encrypt used.
			return new String(strBytes, "UTF-8");
			
		} catch (InvalidKeyException e) {
			
			Log.e(TAG, "Invalid key: " + e.getMessage(), e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_DECRYPT_VALUE, "Invalid key: " + e.getMessage(), e);
			
		} catch (NoSuchAlgorithmException e) {
			
			Log.e(TAG, "Unsupported transformation [" + transformation + "]", e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_DECRYPT_VALUE, "Unsupported transformation [" + transformation + "]", e);
			
		} catch (NoSuchPaddingException e) {
			
			Log.e(TAG, "Invalid padding scheme: " + e.getMessage(), e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_DECRYPT_VALUE, "Invalid padding scheme: " + e.getMessage(), e);
			
		} catch (IllegalBlockSizeException e) {
			
			Log.e(TAG, "Invalid block size: " + e.getMessage(), e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_DECRYPT_VALUE, "Invalid block size: " + e.getMessage(), e);
			
		} catch (BadPaddingException e) {
			
			Log.e(TAG, "Invalid padding: " + e.getMessage(), e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_DECRYPT_VALUE, "Invalid padding: " + e.getMessage(), e);
			
		} catch (UnsupportedEncodingException e) {
		
			Log.e(TAG, "Unsupported enconding [UTF-8]", e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_DECRYPT_VALUE, "Unsupported enconding [UTF-8]", e);
			
		} catch (InvalidAlgorithmParameterException e) {
		
			Log.e(TAG, "Invalid initialization vector: " + e.getMessage(), e);
			throw new CryptoException(ErrorCode.ERR_CRYPTO_DECRYPT_VALUE, "Invalid initialization vector: " + e.getMessage(), e);
			
		}
		
	}
}
