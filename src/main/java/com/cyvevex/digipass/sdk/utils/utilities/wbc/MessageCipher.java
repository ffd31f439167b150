package com.cyvevex.digipass.sdk.utils.utilities.wbc;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

/**
 * Protection of the labelled table blobs: hexadecimal decoding, a 32-byte HMAC-SHA-256 tag over
 * the encrypted bytes, and AES-CBC decryption. Null stands for failure.
 */
class MessageCipher {

    // placeholder value
    private static final byte[] macKey = new byte[32];
    // placeholder value
    private static final byte[] cipherKey = new byte[16];

    static byte[] decodeHex(String hex) {
        if (hex == null || hex.length() % 2 != 0 || !UtilitiesSDK.isHexaDecimal(hex)) {
            return null;
        }
        return UtilitiesSDK.hexaToBytes(hex);
    }

    static byte[] computeMac(byte[] data) {
        return UtilitiesSDK.hmac((byte) 3, data, macKey).getOutputData();
    }

    static byte[] decrypt(byte[] data) {
        return UtilitiesSDK.decrypt((byte) 3, (byte) 2, cipherKey, null, data).getOutputData();
    }
}
