package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static utility methods for generating HMAC-SHA1 based One-Time Passwords
 * from a known key and a counter. The main entry point is
 * {@link #generateHotp(byte[], long, int, boolean, int)}; the auxiliary
 * methods are public as well. The class holds no mutable state.
 */
public class OtpCalculator {
    /**
     * Luhn check-digit doubling table.
     */
    private static final int[] LUHN_DOUBLING_TABLE = { 0, 2, 4, 6, 8, 1, 3, 5,
            7, 9 };
    /**
     * Powers of ten, indexed by the number of OTP digits.
     */
    private static final int[] DIGITS_POWER = { 1, 10, 100, 1000, 10000,
            100000, 1000000, 10000000, 100000000 };
    /**
     * Prevent instantiation of this utility class.
     */
    private OtpCalculator() {
    }

    /**
     * Calculate the Luhn check-digit given a number and the number of its
     * lowest digits to take into account.
     *
     * @param number
     *            Number for which to compute the check-digit.
     * @param digits
     *            Number of digits of the number to process.
     * @return The Luhn check-digit for the number, derived the standard Luhn
     *         algorithm.
     */
    public static int luhnCheckDigit(long number, int digits) {
        // Works from the lowest digit up, doubling the first one. Example: number 12, 2 digits
        // gives 4 + 1 = 5, so the check digit is 5.
        int sum = 0;
        boolean doubling = true;

        while (digits-- > 0) {
            int nextDigit = (int) (number % 10);
            number /= 10;
            sum += doubling ? LUHN_DOUBLING_TABLE[nextDigit] : nextDigit;
            doubling = !doubling;
        }

        sum = sum % 10;

        // A sum of 0 gives check digit 0, never 10.
        return sum > 0 ? 10 - sum : sum;
    }

    /**
     * Generate an HMAC-SHA1 one-time password for the specified shared
     * secret and counter value.
     *
     * @param secret
     *            Shared secret between server and client.
     * @param counter
     *            Counter for the HOTP algorithm.
     * @param digits
     *            Length of the one-time password, typically 6.
     * @param includeChecksum
     *            Whether or not to add a Luhn check-digit to the password. If
     *            included, the check-digit is appended, so the result has
     *            <tt>digits</tt> + 1 characters.
     * @param truncationOffset
     *            The offset into the HMAC byte vector from which to begin the
     *            dynamic truncation operation. Negative or out of range values
     *            imply the standard behavior of using the least significant
     *            bits of the last byte.
     * @return The OTP value, optionally with Luhn check-digit if
     *         <tt>includeChecksum</tt> is <tt>true</tt>.
     * @throws NoSuchAlgorithmException
     *             If the HMAC-SHA1 algorithm is not found in the installed
     *             providers.
     * @throws InvalidKeyException
     *             If the OTP secret is invalid.
     */
    public static String generateHotp(byte[] secret, long counter, int digits,
            boolean includeChecksum, int truncationOffset)
            throws NoSuchAlgorithmException, InvalidKeyException {

        // The output width is one more when a check digit is added.
        int effDigits = digits + (includeChecksum ? 1 : 0);

        // Set up an eight-byte array in big-endian order representing the
        // counter.
        byte[] text = new byte[8];
        // Writes the counter in big-endian order into 8 bytes; for counter 1 the result is seven
        // zero bytes, then 0x01.
        for (int i = text.length - 1; i >= 0; i--) {
            text[i] = (byte) (counter & 0xFF);
            counter >>= 8;
        }

        // HMAC this counter using SHA1
        byte[] hmac = hmacSha1(secret, text);

        // The HMAC bytes are now contained within 'hmac' buffer.
        byte lsb_byte = hmac[hmac.length - 1];
        // An override must leave room for four bytes; the code then requires it to be below
        // length-4, which is 16 for SHA-1. Otherwise the low nibble of the last byte, 0 to 15, is
        // used.
        int offset = truncationOffset >= 0
                && truncationOffset < hmac.length - 4 ? truncationOffset
                : lsb_byte & 0x0F;

        // We now create the 31-bit quantity.
        int binaryCode = (hmac[offset] & 0x7F) << 24
                | (hmac[offset + 1] & 0xFF) << 16 | (hmac[offset + 2] & 0xFF)
                << 8 | (hmac[offset + 3] & 0xFF);

        // digits must be 0 to 8, or the table lookup throws. Example: 1234567890 with 6 digits
        // gives 567890.
        int otp = binaryCode % DIGITS_POWER[digits];

        if (includeChecksum) {
            int checkDigit = luhnCheckDigit(otp, digits);
            otp = otp * 10 + checkDigit;
        }

        String resultStr = Integer.toString(otp);

        // Adds leading zeros to the full width; 6 digits and otp 4321 give "004321".
        while (resultStr.length() < effDigits) {
            resultStr = "0" + resultStr;
        }

        return resultStr;
    }

    /**
     * Compute the HMAC-SHA1 of the given data with the shared secret.
     *
     * @param secret
     *            Shared secret between server and client.
     * @param counter
     *            Counter bytes to authenticate.
     * @return The HMAC-SHA1 hash for the supplied counter and shared secret.
     * @throws NoSuchAlgorithmException
     *             If HMAC-SHA1 is not found amongst installed JCE providers.
     * @throws InvalidKeyException
     *             If the OTP secret is invalid.
     */
    public static byte[] hmacSha1(byte[] secret, byte[] counter)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA1");
        }
        catch (NoSuchAlgorithmException nsa) {
            // Try alternate algorithm string
            mac = Mac.getInstance("HMAC-SHA-1");
        }
        // SecretKeySpec rejects a null or empty secret with IllegalArgumentException.
        mac.init(new SecretKeySpec(secret, "RAW"));
        return mac.doFinal(counter);
    }
}
