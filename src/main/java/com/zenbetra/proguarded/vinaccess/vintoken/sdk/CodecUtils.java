package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class CodecUtils {

    /**
     * Uppercase "HH" is the 24-hour clock, so 01:00 and 13:00 format differently.
     */
    private static String dateFormat = "yyyy-MM-dd HH:mm:ss";

    public static String formatTimestamp(long timestamp) {
        // A new formatter per call because SimpleDateFormat is not thread-safe; it uses the
        // default time zone and locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        return dateFormatter.format(calendar.getTime());
    }

    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }

        char hexArray[] = new char[data.length * 2];
        int val, c;

        for (int j = 0; j < data.length; j++) {

            for (int i = 0; i < 2; i++) {
                // Shifts the high nibble first, then the low one, masking after the shift so sign
                // extension of negative bytes is discarded; 0xAF gives 'A' then 'F'.
                val = data[j] >> ((1 - i) * 4) & 0x0F;
                // Digits offset from '0'; values 10 to 15 offset from 'A' - 10 so 10 maps to 'A'.
                // Output is always upper case.
                c = val < 10 ? '0' : 'A' - 10;
                hexArray[j * 2 + i] = (char) (c + val);
            }
        }

        return new String(hexArray);
    }

    public static String toHexWithCase(byte[] data, boolean lowercase) {
        String result = toHex(data);
        // Throws NullPointerException for null data, since toHex returns null.
        return (lowercase) ? result.toLowerCase() : result.toUpperCase();
    }

    /**
     * Generates a byte array from an hex string
     * @param hexString the string to convert to a byte array
     * @return the resulting byte array
     */
    public static byte[] fromHex(String hexString) throws NumberFormatException {

        if (hexString == null) {
            return null;
        }

        // The "10" prefix keeps leading zero nibbles and a sign bit out of BigInteger's way;
        // "0A0B" becomes 0x100A0B, bytes 10 0A 0B, and the first byte is dropped below. An
        // odd-length string such as "ABC" yields 0x10ABC, whose first kept byte is 0x0A. A
        // malformed string throws NumberFormatException.
        BigInteger bi = new BigInteger("10" + hexString, 16);
        byte[] byteArray = bi.toByteArray();

        // Removes first byte
        byte[] newArray = new byte[byteArray.length - 1];
        for (int index = 0; index < newArray.length; index++) {
            newArray[index] = byteArray[index + 1];
        }

        return newArray;
    }

    /**
     * Concatenates the given byte arrays
     * @param input1 first byte array to concatenate
     * @param inputN the N-th byte array to concatenate
     * @return the resulting byte array
     */
    public static byte[] concatBytes(byte[] input1, byte[]... inputN) {
        // input1 and every element of inputN must be non-null; with no extra arrays the result is
        // a copy of input1.
        int newLength = input1.length;

        for (byte[] aInputN : inputN) {
            newLength += aInputN.length;
        }

        byte[] result = Arrays.copyOf(input1, newLength);

        int offset = input1.length;
        for (byte[] aInputN : inputN) {
            System.arraycopy(aInputN, 0, result, offset, aInputN.length);
            offset += aInputN.length;
        }

        return result;
    }

    /**
     * Concatenates the given arrays
     * @param input1 array to concatenate
     * @param inputN the N-th array to concatenate
     * @return the resulting array
     */
    public static <T> T[] concatArrays(T[] input1, T[]... inputN) {
        int newLength = input1.length;
        for (T[] aInputN : inputN) {
            newLength += aInputN.length;
        }

        // Arrays.copyOf keeps input1's runtime component type, so elements of other arrays must be
        // assignable to it or arraycopy throws ArrayStoreException.
        T[] result = Arrays.copyOf(input1, newLength);

        int offset = input1.length;
        for (T[] aInputN : inputN) {
            System.arraycopy(aInputN, 0, result, offset, aInputN.length);
            offset += aInputN.length;
        }

        return result;
    }

    public static boolean[] bitsToBooleans(int bits, int length) {
        boolean[] toReturn = new boolean[length];
        for (int i = 0; i < length; i++) {
            // Bit i fills index i, least significant first; bits 5 with length 3 gives true,
            // false, true. Lengths above 32 repeat, because int shifts use only the low five bits.
            toReturn[i] = ((1 << i) & bits) != 0;
        }
        return toReturn;
    }

    public static PublicKey parsePublicKey(byte[] publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        // The bytes must be an X.509 SubjectPublicKeyInfo encoding of an RSA key.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }
}
