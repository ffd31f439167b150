package welvinia;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for common crypotgraphic operations.
 * 
 */
public class CryptoUtils {

	/**
	 * Generates a CRC32 for the specified input string.
	 * 
	 * @param source Source string.
	 * @return CRC32 in lower-case hexadecimal.
	 */
	public static String crc32Hex(String source) {

		if (source == null) {
			return "";
		}

		CRC32 crc32 = new CRC32();
		crc32.update(source.getBytes());

		return Long.toHexString(crc32.getValue());
	}

	/**
	 * Generates a secure hash (SHA-256).
	 * @param source Source data.
	 * @return Hash value as byte array, or null if SHA-256 is unavailable.
	 */
	public static byte[] sha256(byte[] source) {
		
		try {
			
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			
			return md.digest(source);
			
		} catch (NoSuchAlgorithmException e) {			
			return null;
		}
	}

	/**
	 * Encrypts the specified byte array using the specified key, 
	 * IV, transformation and algorithm.
	 * 
	 * @param source Source data.
	 * @param key Secret key.
	 * @param ivSpec Initialization vector.
	 * @param transformation Encryption transformation.
	 * @param algorithm Encryption algorithm.
	 * @return Encrypted byte array.
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static byte[] aesEncrypt(byte[] source, byte[] key, byte[] ivSpec, String transformation, String algorithm)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {

		Cipher cipher = Cipher.getInstance(transformation);
		SecretKeySpec secretKey = new SecretKeySpec(key, algorithm);
		IvParameterSpec iv = new IvParameterSpec(ivSpec);

		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

		return cipher.doFinal(source);
	}

	/**
	 * Decrypts the specified byte array using the specified key, 
	 * IV, transformation and algorithm.
	 * 
	 * @param protectedData Encrypted data.
	 * @param key Secret key.
	 * @param ivSpec Initialization vector.
	 * @param transformation Encryption transformation.
	 * @param algorithm Encryption algorithm.
	 * @return Decrypted byte array.
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static byte[] aesDecrypt(byte[] protectedData, byte[] key, byte[] ivSpec, String transformation, String algorithm)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {

		Cipher cipher = Cipher.getInstance(transformation);
		SecretKeySpec secretKey = new SecretKeySpec(key, algorithm);
		IvParameterSpec iv = new IvParameterSpec(ivSpec);

		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

		return cipher.doFinal(protectedData);
	}
}
