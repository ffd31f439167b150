/*
 * Builds the byte-to-text map for font table 4 by decoding each byte from 0xA0 to 0xFF on its own
 * with ISO-8859-9, giving 96 one-character entries.
 */
package com.cyvevex.message.client.obfuscated;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Font table 4 (Turkish): the upper half of ISO-8859-9.
 */
public final class TertiaryCodecTables extends CodecTables {
    @Override // com.cyvevex.message.client.obfuscated.CodecTables
    protected final Map<Byte, String> createEncodings() {
        Map<Byte, String> map = new HashMap<>();
        Charset latin5 = Charset.forName("ISO-8859-9");
        // An int counter is used because a byte counter would overflow past 0xFF and never end the
        // loop; the cast then makes the keys negative, so 0xA0 is stored as (byte) -96.
        for (int b = 0xA0; b <= 0xFF; b++) {
            map.put((byte) b, new String(new byte[]{(byte) b}, latin5));
        }
        return map;
    }
}
