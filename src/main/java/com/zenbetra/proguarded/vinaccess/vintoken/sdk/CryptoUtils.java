package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.properties.VTProperties;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto helpers of the token SDK: the signature check of the SDK properties, CRCs of pins and
 * device ids, the string-keyed AES layers that seal the seeds, digests and the RSA/AES steps of
 * the enrollment.
 */
public class CryptoUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	/**
	 * X.509 (Base64) public key that verifies the signature of the SDK properties. The key of the
	 * signer is not in the tree, so no properties verify until it is set here.
	 */
	private static final String PROPERTIES_PUBLIC_KEY = "";

	private static final byte[] ZERO_IV = new byte[16];

	private CryptoUtils() {
	}

	/**
	 * Verifies the Base64 signature of the properties over their plain text.
	 */
	public static boolean verifySignature(VTProperties props) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, SignatureException {
		if (props == null || props.getSignature() == null) {
			return false;
		}
		PublicKey key = CodecUtils.parsePublicKey(Base642.decode(PROPERTIES_PUBLIC_KEY));
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initVerify(key);
		signature.update(props.toPlainText().getBytes(UTF8));
		return signature.verify(Base642.decode(props.getSignature().trim()));
	}

	/**
	 * CRC32 (hex) of the text; a null text counts as empty.
	 */
	public static String crc(String data) {
		CRC32 crc = new CRC32();
		crc.update((data == null ? "" : data).getBytes(UTF8));
		return Long.toHexString(crc.getValue());
	}

	private static SecretKeySpec keyFor(String key) throws TokenStoreException {
		try {
			return new SecretKeySpec(digest(key == null ? "" : key, "SHA-256"), "AES");
		} catch (NoSuchAlgorithmException e) {
			throw new TokenStoreException(3150, e.getMessage(), e);
		}
	}

	/**
	 * AES layer keyed by the SHA-256 of a text (pin or device id).
	 */
	public static byte[] encrypt(byte[] data, String key, String transformation) throws TokenStoreException {
		return symmetricCrypt(data, keyFor(key), transformation, new IvParameterSpec(ZERO_IV), false);
	}

	public static byte[] decrypt(byte[] data, String key, String transformation) throws TokenStoreException {
		return symmetricCrypt(data, keyFor(key), transformation, new IvParameterSpec(ZERO_IV), true);
	}

	public static byte[] digest(String data, String algorithm) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm).digest(data.getBytes(UTF8));
	}

	public static byte[] digestBytes(String data, String algorithm) throws NoSuchAlgorithmException {
		return digest(data, algorithm);
	}

	/**
	 * Hex SHA-256 of the text.
	 */
	public static String digestHex(String data) {
		try {
			return CodecUtils.toHex(digest(data, "SHA-256"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String hashHex(String data, String algorithm) throws GeneralSecurityException {
		return CodecUtils.toHex(digest(data, algorithm));
	}

	/**
	 * @param decrypt false encrypts, true decrypts
	 */
	public static byte[] symmetricCrypt(byte[] data, SecretKeySpec key, String transformation,
			IvParameterSpec iv, boolean decrypt) throws TokenStoreException {
		return encryptBytes(data, key, transformation, iv, decrypt);
	}

	/**
	 * @param decrypt false encrypts, true decrypts
	 */
	public static byte[] encryptBytes(byte[] data, Key key, String transformation, IvParameterSpec iv,
			boolean decrypt) throws TokenStoreException {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			int mode = decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
			if (iv != null) {
				cipher.init(mode, key, iv);
			} else {
				cipher.init(mode, key);
			}
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new TokenStoreException(3150, e.getMessage(), e);
		}
	}

	/**
	 * RSA with the private key: decrypts what the server sealed with the request's public key.
	 *
	 * @param sign true uses the private key to sign (encrypt) instead
	 */
	public static byte[] rsaCrypt(byte[] data, RSAPrivateKey key, String transformation, IvParameterSpec iv,
			boolean sign) throws TokenStoreException {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(sign ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new TokenStoreException(3150, e.getMessage(), e);
		}
	}

	public static byte[] cipher(byte[] data, RSAPrivateKey key, String transformation, IvParameterSpec iv,
			boolean sign) throws TokenStoreException {
		return rsaCrypt(data, key, transformation, iv, sign);
	}
}
