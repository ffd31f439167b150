/*
 * Stand-in for Facebook Conceal (com.facebook.conceal:conceal), whose AAR works only through Android native
 * code. Only the members this program calls; AES-GCM through javax.crypto.
 */
package com.facebook.crypto;

public enum CryptoConfig {
    KEY_256(32, 12, 16);

    public final int keyLength;
    public final int ivLength;
    public final int tagLength;

    CryptoConfig(int keyLength, int ivLength, int tagLength) {
        this.keyLength = keyLength;
        this.ivLength = ivLength;
        this.tagLength = tagLength;
    }
}
