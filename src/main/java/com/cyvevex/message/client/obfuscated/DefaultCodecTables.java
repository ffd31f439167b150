/*
 * Supplies the three fixed tables that DefaultMessageEncoder uses with the ISO-8859-15 charset.
 * The CodecTables constructor calls each create method once and keeps the results. It does so
 * before this subclass's own initialisation, so these methods must not read instance fields, and
 * they don't. The encodings table ties single byte values to characters built from UTF-8 bytes;
 * MessageEncoder reads it forward in decode and backward in encode, and encode also refuses to
 * emit any charset byte that is a key here. The forbidden list is checked in both directions,
 * while the ignored table is read only by encode.
 */
package com.cyvevex.message.client.obfuscated;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Specialized encoding table for ISO-8859-15. 
 *
 */
public final class DefaultCodecTables extends CodecTables {

    /**
     * Keys are written as signed Java bytes, so values 128 to 255 appear as -128 to -1.
     * MessageEncoder turns a key back into text with %02X, so -128 becomes "%80" and 31 becomes
     * "%1F".
     */
    @Override
    protected final Map<Byte, String> createEncodings() {
        // A new mutable map is built per call; getEncodings hands this same instance to every
        // caller.
        Map<Byte, String> encodings = new HashMap<Byte, String>();
        
        // Every Java platform must provide the UTF-8 charset, so the checked exception from
        // decodeUtf8 is not expected here.
        try {
            
            // Entries created without argument bytes all hold the same value, but their key still
            // matters. decode maps "%01" to this value instead of decoding byte 1 through the
            // charset, and encode refuses any character whose first charset byte is 1.
            encodings.put(Byte.valueOf((byte) 1), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 2), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 3), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 4), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 5), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 6), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 7), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 8), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 9), TextUtils2.decodeUtf8()); 
            // Keys 0, 10 and 13 are left out here and listed as forbidden instead, so decode
            // rejects "%00", "%0A" and "%0D" before this table is read.
            encodings.put(Byte.valueOf((byte) 11), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 12), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 14), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 15), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 16), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 17), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 18), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 19), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 20), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 21), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 22), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 23), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 24), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 25), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 26), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 27), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 28), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 29), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 30), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 31), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 34), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 91), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 92), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 93), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 94), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) 124), TextUtils2.decodeUtf8()); 
            // This value is decoded from three UTF-8 bytes, unlike the argument-free entries.
            // encode matches it only for a character equal to that decoded result, and writes that
            // character as "%80".
            encodings.put(Byte.valueOf((byte) -128), TextUtils2.decodeUtf8((byte) 226, (byte) 150, (byte) 182));
            encodings.put(Byte.valueOf((byte) -127), TextUtils2.decodeUtf8((byte) 226, (byte) 150, (byte) 178));
            encodings.put(Byte.valueOf((byte) -126), TextUtils2.decodeUtf8((byte) 226, (byte) 151, (byte) 128));
            encodings.put(Byte.valueOf((byte) -125), TextUtils2.decodeUtf8((byte) 226, (byte) 150, (byte) 188));
            // Keys -124 to -122 continue the run, and the loop below fills -121 to -114, so the
            // keys from -128 to -94 have no gap.
            encodings.put(Byte.valueOf((byte) -124), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -123), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -122), TextUtils2.decodeUtf8()); 
            // i and i2 step together: i gives the unsigned keys 135 to 142 and i2 the second-byte
            // offsets 1 to 8, eight entries in all.
            for (int i = 7, i2 = 1; i <= 14; i++, i2++) {
                // Worked case: i = 7, i2 = 1 stores key (byte) 135, which is -121, with bytes 197
                // and 129; the last pass, i = 14, stores key -114 with bytes 197 and 136.
                encodings.put(Byte.valueOf((byte) (i + 128)), TextUtils2.decodeUtf8((byte) 197, (byte) (i2 + 128))); 
            }
            // Resumes at -113, unsigned 143, right after the loop's last key.
            encodings.put(Byte.valueOf((byte) -113), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -112), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -111), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -110), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -109), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -108), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -107), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -106), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -105), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -104), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -103), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -102), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -101), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -100), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -99), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -98), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -97), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -96), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -95), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -94), TextUtils2.decodeUtf8()); 
            // Key -92, written as "%A4", takes a decoded value. -93 and -91 have no entry, so
            // decode turns "%A3" and "%A5" into charset characters, and encode may emit those
            // bytes.
            encodings.put(Byte.valueOf((byte) -92), TextUtils2.decodeUtf8((byte) 226, (byte) 130, (byte) 172));
            encodings.put(Byte.valueOf((byte) -90), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -89), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -88), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -87), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -86), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -85), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -84), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -83), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -82), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -81), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -80), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -79), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -78), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -77), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -76), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -75), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -74), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -73), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -72), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -71), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -70), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -69), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -68), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -67), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -66), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -65), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -64), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -62), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -61), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -59), TextUtils2.decodeUtf8()); 
            // -58 is also a key of the ignored table. encode reads this table first, so this entry
            // takes precedence for that key, and -26 further down works the same way.
            encodings.put(Byte.valueOf((byte) -58), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -57), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -56), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -54), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -52), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -49), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -48), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -47), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -46), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -41), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -40), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -39), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -34), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -31), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -27), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -26), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -25), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -18), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -16), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -15), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -9), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -8), TextUtils2.decodeUtf8()); 
            encodings.put(Byte.valueOf((byte) -6), TextUtils2.decodeUtf8()); 
            // The table stops at -2; byte -1 (unsigned 255, "%FF") has no entry and decodes
            // through the charset.
            encodings.put(Byte.valueOf((byte) -2), TextUtils2.decodeUtf8()); 
        } catch (UnsupportedEncodingException e) {
            // The failure is only printed; the method still returns the entries added before it,
            // which gives a partial table.
            e.printStackTrace();
        }

        return encodings;
    }
    
    /**
     * A hit on this list makes encode throw -4861 when the low byte of a character matches, and
     * makes decode throw -4841 for a matching "%XX" pair.
     */
    @Override
    protected final List<Byte> createForbiddenBytes() {
        // (byte) 00 is an octal literal equal to 0, and the seven bytes are written as "%00",
        // "%0A", "%0D", "%3B", "%60", "%7E" and "%7F". Arrays.asList gives a fixed-size list, so
        // it cannot grow later.
        return Arrays.asList(new Byte[] {Byte.valueOf((byte) 00), Byte.valueOf((byte) 10), Byte.valueOf((byte) 13),
                Byte.valueOf((byte) 59), Byte.valueOf((byte) 96), Byte.valueOf((byte) 126), Byte.valueOf((byte) 127)});
    }
    
    /**
     * Read only by encode, after the encodings table finds no match and before the strict and
     * forbidden checks; a match returns "%" plus the key, e.g. key 65 as "%41". decode never reads
     * this table, so such bytes decode through the encodings table or the charset.
     */
    @Override
    protected final Map<Byte, String> createIgnoredBytes() {
        Map<Byte, String> ignoredBytes = new HashMap<Byte, String>();
        // All entries share one value, so when it matches, findEscapeSequence returns whichever
        // key the HashMap yields first, not necessarily the lowest.
        String empty = "";
        ignoredBytes.put(Byte.valueOf((byte) 65), empty);
        ignoredBytes.put(Byte.valueOf((byte) 66), empty);
        ignoredBytes.put(Byte.valueOf((byte) 67), empty);
        ignoredBytes.put(Byte.valueOf((byte) 69), empty);
        ignoredBytes.put(Byte.valueOf((byte) 72), empty);
        ignoredBytes.put(Byte.valueOf((byte) 75), empty);
        ignoredBytes.put(Byte.valueOf((byte) 77), empty);
        ignoredBytes.put(Byte.valueOf((byte) 79), empty);
        ignoredBytes.put(Byte.valueOf((byte) 80), empty);
        ignoredBytes.put(Byte.valueOf((byte) 83), empty);
        ignoredBytes.put(Byte.valueOf((byte) 84), empty);
        ignoredBytes.put(Byte.valueOf((byte) 88), empty);
        ignoredBytes.put(Byte.valueOf((byte) 97), empty);
        ignoredBytes.put(Byte.valueOf((byte) 99), empty);
        ignoredBytes.put(Byte.valueOf((byte) 101), empty);
        ignoredBytes.put(Byte.valueOf((byte) 105), empty);
        ignoredBytes.put(Byte.valueOf((byte) 111), empty);
        ignoredBytes.put(Byte.valueOf((byte) 112), empty);
        ignoredBytes.put(Byte.valueOf((byte) 115), empty);
        ignoredBytes.put(Byte.valueOf((byte) 120), empty);
        ignoredBytes.put(Byte.valueOf((byte) 121), empty);
        // Keys from -58 on are unsigned 198, 203, 230, 232 and 235. -58 and -26 are also encodings
        // keys, and encode consults those entries first.
        ignoredBytes.put(Byte.valueOf((byte) -58), empty);
        ignoredBytes.put(Byte.valueOf((byte) -53), empty);
        ignoredBytes.put(Byte.valueOf((byte) -26), empty);
        ignoredBytes.put(Byte.valueOf((byte) -24), empty);
        ignoredBytes.put(Byte.valueOf((byte) -21), empty);
        return ignoredBytes;
    }
    
}
