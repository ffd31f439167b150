/*
 * Stand-in for Facebook Conceal (com.facebook.conceal:conceal), whose AAR works only through Android native
 * code. Only the members this program calls; AES-GCM through javax.crypto.
 */
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

/** Names what a text is encrypted for; decrypting needs the same entity. */
public class Entity {
    private final byte[] mBytes;

    private Entity(String name) {
        mBytes = name.getBytes(StandardCharsets.UTF_8);
    }

    public static Entity create(String name) {
        return new Entity(name);
    }

    public byte[] getBytes() {
        return mBytes;
    }
}
