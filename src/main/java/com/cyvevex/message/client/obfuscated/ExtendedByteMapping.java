/*
 * Supplies a CodecTables subclass with two fixed tables. One is a map from single byte keys to
 * strings, all but one built by decoding a three-byte UTF-8 sequence through
 * TextUtils2.decodeUtf8. The other is a list of excluded byte values. Each call builds new
 * collections.
 */
package com.cyvevex.message.client.obfuscated;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExtendedByteMapping extends CodecTables {
    @Override // com.cyvevex.message.client.obfuscated.CodecTables
    protected final Map<Byte, String> createEncodings() {
        // The key ranges below do not overlap, so no put replaces an earlier entry.
        Map<Byte, String> map = new HashMap<>();
        try {
            map.put((byte) 59, ";");
            map.put(Byte.MIN_VALUE, TextUtils2.decodeUtf8((byte) -30, (byte) -106, (byte) -74));
            map.put((byte) -127, TextUtils2.decodeUtf8((byte) -30, (byte) -106, (byte) -78));
            map.put((byte) -126, TextUtils2.decodeUtf8((byte) -30, (byte) -105, (byte) -128));
            map.put((byte) -125, TextUtils2.decodeUtf8((byte) -30, (byte) -106, (byte) -68));
            map.put((byte) -118, TextUtils2.decodeUtf8((byte) -29, (byte) -128, (byte) -126));
            map.put((byte) -117, TextUtils2.decodeUtf8((byte) -29, (byte) -128, (byte) -127));
            map.put((byte) -116, TextUtils2.decodeUtf8((byte) -29, (byte) -128, (byte) -116));
            map.put((byte) -115, TextUtils2.decodeUtf8((byte) -29, (byte) -128, (byte) -115));
            map.put((byte) -114, TextUtils2.decodeUtf8((byte) -29, (byte) -126, (byte) -101));
            map.put((byte) -113, TextUtils2.decodeUtf8((byte) -29, (byte) -126, (byte) -100));
            // Sums are computed as int and narrowed to byte, so they wrap. For example, b=1 gives
            // key 145, which is stored as -111, and b=15 gives -97. The third byte b+160 wraps the
            // same way.
            for (byte b = 1; b <= 15; b = (byte) (b + 1)) {
                map.put((byte) (b + 144), TextUtils2.decodeUtf8((byte) -29, (byte) -126, (byte) (b + 160)));
            }
            map.put((byte) -92, TextUtils2.decodeUtf8((byte) -30, (byte) -126, (byte) -84));
            // Key and third byte share offset 176, so each key equals its own third byte, starting
            // at (byte)176 = -80.
            for (byte b = 0; b <= 15; b = (byte) (b + 1)) {
                map.put((byte) (b + 176), TextUtils2.decodeUtf8((byte) -29, (byte) -126, (byte) (b + 176)));
            }
            // The keys run from -64 to -10 (192 to 246 narrowed), and the third bytes run upward
            // from (byte)128 = -128.
            for (byte b = 0; b <= 54; b = (byte) (b + 1)) {
                map.put((byte) (b + 192), TextUtils2.decodeUtf8((byte) -29, (byte) -125, (byte) (b + 128)));
            }
            for (byte b = 11; b <= 14; b = (byte) (b + 1)) {
                map.put((byte) (b + 240), TextUtils2.decodeUtf8((byte) -29, (byte) -125, (byte) (b + 176)));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override // com.cyvevex.message.client.obfuscated.CodecTables
    protected final List<Byte> createForbiddenBytes() {
        // Arrays.asList gives a fixed-size list, so add and remove throw. The values are signed,
        // so -1 stands for 0xFF.
        return Arrays.asList((byte) 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8, (byte) 11, (byte) 12, (byte) 14, (byte) 15, (byte) 16, (byte) 17, (byte) 18, (byte) 19, (byte) 20, (byte) 21, (byte) 22, (byte) 23, (byte) 24, (byte) 25, (byte) 26, (byte) 27, (byte) 28, (byte) 29, (byte) 30, (byte) 31, Byte.MAX_VALUE, (byte) -124, (byte) -123, (byte) -122, (byte) -121, (byte) -120, (byte) -119, (byte) -112, (byte) -96, (byte) -95, (byte) -94, (byte) -90, (byte) -89, (byte) -88, (byte) -87, (byte) -86, (byte) -85, (byte) -84, (byte) -83, (byte) -82, (byte) -81, (byte) -9, (byte) -8, (byte) -7, (byte) -6, (byte) -1);
    }
}
