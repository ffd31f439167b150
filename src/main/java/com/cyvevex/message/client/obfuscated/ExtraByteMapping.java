/*
 * Supplies a CodecTables subclass with a one-entry encoding map: key -124, mapped to a string
 * decoded from three UTF-8 bytes. It leaves the forbidden-byte hook as inherited.
 */
package com.cyvevex.message.client.obfuscated;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class ExtraByteMapping extends CodecTables {
    @Override // com.cyvevex.message.client.obfuscated.CodecTables
    protected final Map<Byte, String> createEncodings() {
        Map<Byte, String> map = new HashMap<>();
        try {
            map.put((byte) -124, TextUtils2.decodeUtf8((byte) -30, (byte) -128, (byte) -90));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return map;
    }
}
