/*
 * Fills a byte array of the requested length from a SecureRandom of the named algorithm during
 * construction; getBytes returns that same array and toString gives its Base64 form.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RandomSalt {
    private byte[] bytes;
    private String algorithm;
    private int length;

    public RandomSalt(String algorithm, int length) throws NoSuchAlgorithmException {
        this.algorithm = algorithm;
        this.length = length;
        this.generate();
    }

    /**
     * An unknown algorithm name makes the constructor throw NoSuchAlgorithmException, and a
     * negative length throws NegativeArraySizeException.
     */
    private void generate() throws NoSuchAlgorithmException {
        this.bytes = new byte[this.length];
        SecureRandom sRand = SecureRandom.getInstance(this.algorithm);
        sRand.nextBytes(this.bytes);
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    @Override
    public String toString() {
        return Base64Codec.encode(this.bytes);
    }
}
