package com.rensatec.bbvasecuresharing;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;

/**
 * Utility methods to encrypt strings and convert a byte array to a string using hexadecimal encoding.
 */
public final class EncryptUtils {
    public static final String SHA_256 = "SHA-256";
    public static final String SHA_512 = "SHA-512";

    @StringDef({SHA_256, SHA_512})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EncryptAlgorithm {
    }

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Converts a byte array to a string using hexadecimal encoding.
     *
     * @param bytes byte[] to convert
     * @return the string with hexadecimal encoding or "" if bytes is null
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(HEX_CHARS[(b & 0xF0) >>> 4]);//First char
                builder.append(HEX_CHARS[b & 0x0F]);//Second char
            }
        }

        return builder.toString();
    }

    /**
     * Encrypts a string with {@link EncryptUtils#SHA_256} or {@link EncryptUtils#SHA_512}  algorithm.
     *
     * @param algorithm algorithm used to the encrypt
     * @param str       string to encrypt
     * @return byte[] the string encrypted
     */
    public static byte[] encrypt(@EncryptAlgorithm String algorithm, @NonNull String str) throws Exception {
        MessageDigest messageDigest;

        messageDigest = MessageDigest.getInstance(algorithm);
        messageDigest.update(str.getBytes("UTF-8"));

        return messageDigest.digest();
    }

    private EncryptUtils() {
    }
}
