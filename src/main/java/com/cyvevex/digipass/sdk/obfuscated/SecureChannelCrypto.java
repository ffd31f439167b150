package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

/**
 * Block encryption used by the key derivations of the secure channel.
 */
public final class SecureChannelCrypto {

    /** AES-ECB of data, zero-padded to 16 bytes, under a 16-byte key; 16 bytes out. */
    public static byte[] encryptBlock(byte[] key, byte[] data) {
        byte[] block = new byte[16];
        System.arraycopy(data, 0, block, 0, Math.min(data.length, 16));
        byte[] out = UtilitiesSDK.encrypt((byte) 3, (byte) 1, key, null, block).getOutputData();
        UtilitiesSDK.resetBytesArray(block);
        return out;
    }
}
