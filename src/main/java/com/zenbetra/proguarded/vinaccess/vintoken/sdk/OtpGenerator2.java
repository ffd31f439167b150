/*
 * Computes HOTP-style one-time passwords. A counter given as hex is left-padded to 16 hex digits
 * (8 bytes) and HMACed with a key under a named Mac algorithm. The digest is then dynamically
 * truncated to a non-negative 31-bit integer and reduced to the requested number of decimal
 * digits. generateOtp takes a hex key, generateOtpFromBytes a raw byte key, and the three Sha
 * helpers fix the algorithm for the hex path. No state is kept between calls.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unused")
public class OtpGenerator2 {

    private OtpGenerator2() {}

    /**
     * The index is the digit count, and only 0 to 8 exist, so a larger count throws
     * ArrayIndexOutOfBoundsException at the modulo step.
     */
    private static final int[] DIGITS_POWER // 0 1  2   3    4     5      6       7        8
        = {1,10,100,1000,10000,100000,1000000,10000000,100000000};

    public static String generateOtp(
    		final String key, 
    		String ocraCounter, 
    		String ocraDigits,
            final String hash) {
        // Integer.decode also accepts a "0x" prefix and reads a leading 0 as octal, so "6" gives 6
        // but "010" gives 8.
        int bigDigit = Integer.decode(ocraDigits);

        // For example, "1" becomes "0000000000000001", giving an 8-byte message; counters already
        // 16 or more digits long are used as given.
        while (ocraCounter.length() < 16)
            ocraCounter = "0" + ocraCounter;

        final byte[] msg = hexToBytes(ocraCounter);
        final byte[] k = hexToBytes(key);
        byte[] sha512 = hmacDigest(hash, k, msg);

        // The low nibble of the last byte picks an offset from 0 to 15, and reading four bytes
        // from it stays inside even a 20-byte SHA-1 digest.
        int offset = sha512[sha512.length - 1] & 0xf;

        // Masking the first byte with 0x7f clears the sign bit, so binary and the modulo below are
        // never negative.
        int binary =
                ((sha512[offset] & 0x7f) << 24) |
                        ((sha512[offset + 1] & 0xff) << 16) |
                        ((sha512[offset + 2] & 0xff) << 8) |
                        (sha512[offset + 3] & 0xff);

        // For example, binary 1234567890 with 6 digits gives 567890.
        int otp = binary % DIGITS_POWER[bigDigit];

        String result = Integer.toString(otp);

        // Restores the leading zeros that the modulo drops: otp 42 with 6 digits becomes "000042".
        while (result.length() < bigDigit)
            result = "0" + result;

        return result;

    }

    /**
     * Follows the same steps as generateOtp, but uses the key bytes directly instead of decoding a
     * hex key.
     */
    public static String generateOtpFromBytes(
            final byte[] key,
            String ocraCounter,
            String ocraDigits,
            final String hash) {
        int bigDigit = Integer.decode(ocraDigits);

        while (ocraCounter.length() < 16)
            ocraCounter = "0" + ocraCounter;

        final byte[] msg = hexToBytes(ocraCounter);
        byte[] sha512 = hmacDigest(hash, key, msg);

        int offset = sha512[sha512.length - 1] & 0xf;

        int binary =
                ((sha512[offset] & 0x7f) << 24) |
                        ((sha512[offset + 1] & 0xff) << 16) |
                        ((sha512[offset + 2] & 0xff) << 8) |
                        (sha512[offset + 3] & 0xff);

        int otp = binary % DIGITS_POWER[bigDigit];

        String result = Integer.toString(otp);

        while (result.length() < bigDigit)
            result = "0" + result;

        return result;

    }
    
    public static String generateOtpSha1(final String key, final String ocraCounter, final String ocraDigits) {
        return generateOtp(key, ocraCounter, ocraDigits, 
                "HmacSHA1");
    }

    public static String generateOtpSha256(final String key, final String ocraCounter, final String ocraDigits) {
        return generateOtp(key, ocraCounter, ocraDigits, 
                "HmacSHA256");
    }

    public static String generateOtpSha512(final String key, final String ocraCounter, final String ocraDigits) {
        return generateOtp(key, ocraCounter, ocraDigits, 
                "HmacSHA512");
    }

    /**
     * <p>This method converts a HEX string to Byte[]</p>
     *
     * @param hex : the HEX string
     *
     * @return array of byte[]
     */
    private static byte[] hexToBytes(final String hex) {
        // Adding one byte to get the right conversion
        // Values starting with "0" can be converted
        byte[] bArray = new BigInteger("10" + hex,16).toByteArray();

        // Copy all the REAL bytes, not the "first"
        byte[] ret = new byte[bArray.length - 1];
        // BigInteger drops leading zero bytes, so the "10" prefix gives a positive, nonzero first
        // byte that is then skipped. For an even-length string, "00ff" becomes 0x1000ff, then
        // {0x10,0x00,0xff}, then {0x00,0xff}.
        for (int i = 0; i < ret.length; i++)
            ret[i] = bArray[i+1];
        return ret;
    }

    /**
     * The first parameter is the Mac algorithm name, and the key bytes are used raw.
     * GeneralSecurityException, such as an unknown algorithm or a rejected key, is rethrown
     * unchecked, so callers declare nothing.
     */
    private static byte[] hmacDigest(final String msg, final byte[] keyBytes,
                                     final byte[] text) {
        byte[] digest;
        try {
            Mac hmac;
            hmac = Mac.getInstance(msg);
            SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
            hmac.init(macKey);
            digest = hmac.doFinal(text);
        } catch (final GeneralSecurityException gse) {
            throw new UndeclaredThrowableException(gse);
        }
        return digest;
    }
}
