package com.lormeto.cyfsecurity.crypto;

import android.os.SystemClock;

import com.lormeto.cyfsecurity.logging.Logger2;

/**
 * FeistelCipher is a 16 round Feistel cipher.
 */
public final class FeistelCipher {
    /**
     * Encodes the given value with a 16 round Feistel cipher.
     *
     * @param data value to encode
     * @param key  round key source
     * @return encoded value
     */
    public static long encode(long data, int key) {
        // Only for the timing log below; this value does not affect the result.
        long startTime = SystemClock.uptimeMillis();
        // The low 32 bits form the left half and the high 32 bits the right half. The return line
        // packs them back in the same order.
        int leftHalf = (int) data;
        int rightHalf = (int) (data >> 32);
        int temp;
        for (int round = 0; round < 16; round++) {
            // The round key is key rotated by round bits. At round 0 the shift by 32 is masked to
            // 0 in Java, so the round key is key itself. A logical right shift keeps the rotation
            // correct for a negative key.
            temp = rightHalf ^ (leftHalf ^ ((key << round) | (key >>> (32 - round))));
            rightHalf = leftHalf;
            leftHalf = temp;
        }
        Logger2.info(logTag, "FeistelCipherEncode-Time: " + (SystemClock.uptimeMillis() - startTime) + "ms");
        // The mask stops sign extension of leftHalf from overwriting the high 32 bits.
        return ((long) rightHalf << 32) | (leftHalf & 0xffffffffL);
    }

    private static final String logTag = "FeistelCipher";
}
