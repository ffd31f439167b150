package com.lormeto.cyfsecurity.crypto;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RsaHelper contains helper methods for RSA operations like
 * parsing keys, encrypting data etc.
 */
public final class RsaHelper {

    /**
     * parsePublicKey returns RSAPublicKey parsed from a Base64 encoded X.509 public key string.
     *
     * @param publicKeyString Base64 encoded public key
     * @return RSAPublicKey which can be used for encryption
     * @throws RsaException if the key cannot be parsed
     */
    public static RSAPublicKey parsePublicKey(String publicKeyString) throws RsaException {
        try {
            // Base64.DEFAULT accepts line breaks in the input. Malformed Base64 throws
            // IllegalArgumentException, which is not wrapped in RsaException.
            byte[] byteKey = Base64.decode(publicKeyString, Base64.DEFAULT);
            X509EncodedKeySpec X509publicKey = new X509EncodedKeySpec(byteKey);
            KeyFactory kf = KeyFactory.getInstance("RSA");

            // The cast holds because an "RSA" KeyFactory produces RSA public keys.
            return (RSAPublicKey) kf.generatePublic(X509publicKey);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException ex) {
            throw new RsaException(ex);
        }
    }

    /**
     * encrypt encrypts a message with the RSA's Public Key.
     *
     * @param unencryptedData input data to be encoded
     * @param key             that is used for encryption
     * @return encoded data
     * @throws RsaException if the encryption fails
     */
    public static byte[] encrypt(byte[] unencryptedData, RSAPublicKey key) throws RsaException {

        try {
            // With PKCS#1 v1.5 padding, one call takes at most the modulus size minus 11 bytes.
            // For a 2048-bit key that is 256 - 11 = 245 bytes; longer input fails with
            // IllegalBlockSizeException.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");   //pkcs1
            // Each call builds a new Cipher, so this method shares no cipher state between
            // threads.
            cipher.init(Cipher.ENCRYPT_MODE, key);

            return cipher.doFinal(unencryptedData);
        } catch (InvalidKeyException
                | NoSuchAlgorithmException
                | NoSuchPaddingException
                | IllegalBlockSizeException
                | BadPaddingException ex) {
            throw new RsaException(ex);
        }
    }

    /**
     * Wraps every checked JCA failure so callers handle a single exception type.
     */
    public static final class RsaException extends Exception {
        public RsaException(Throwable cause) {
            super(cause);
        }
    }
}
