/*
 * Turns text into a restricted character set and back, using a CodecTables for byte mappings and a
 * charset name, ISO-8859-15 unless a subclass passes another. encode keeps digits, upper-case
 * letters and space as they are and swaps newline and tab for & and =. Every other character
 * becomes % plus hex, either from a table key or from the charset bytes, and decode reverses this
 * two hex digits at a time. Subclasses choose the tables, the charset and, through isStrict,
 * whether characters above 255 are refused. Unexpected exceptions are wrapped as -4800.
 */
package com.cyvevex.message.client.obfuscated;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageEncoder {
    
    private static final Map<String, String> escapeMap = new HashMap<String, String>();
    
    private final CodecTables tables;
    private String charset;
    
    MessageEncoder(CodecTables tables) {
        this(tables, "ISO-8859-15");
    }
    
    MessageEncoder(CodecTables tables, String charset) {
        this.tables = tables;
        this.charset = charset;
    }
    
    public final String encode(String message) throws SecureMessagingSDKException {
        if (message == null) {
            // A null message encodes to an empty result instead of failing.
            message = "";
        }
        
        StringBuilder encoded = new StringBuilder(message.length());
        
        try {
            for (int i = 0; i < message.length(); i++) {
                char c = message.charAt(i);
                String sc = String.valueOf(c);
                
                // Exclude characters that do not need to be escaped
                if ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ ".contains(sc)) {
                    encoded.append(sc);
                } else {
                    if (escapeMap.containsKey(sc)) {
                        // Escape special tokens
                        encoded.append(escapeMap.get(sc));
                    } else {
                        // Encode all other characters
                        String encoding = findEscapeSequence(tables.getEncodings(), sc);
                        
                        // A table hit yields % plus the key's two hex digits; e.g. a character
                        // stored under key (byte) -92 becomes "%A4", since %02X on a negative Byte
                        // adds 256.
                        if (encoding != null) {
                            encoded.append(encoding);
                        } else {
                            String ignored = findEscapeSequence(tables.getIgnoredBytes(), sc);
                            
                            if (ignored != null) {
                                encoded.append(ignored);
                            } else {
                                // Characters above 255 are rejected unless the encoder is lenient.
                                // Forbidden bytes are never allowed.
                                if (isStrict() && c > 255) {
                                    throw new SecureMessagingSDKException(-4861);
                                }
                                
                                // (byte) c keeps only the low 8 bits, so in a lenient encoder a
                                // character such as 266 is checked as byte 10.
                                if (tables.getForbiddenBytes().contains(Byte.valueOf((byte) c))) {
                                    throw new SecureMessagingSDKException(-4861);
                                }

                                // The charset may give more than one byte; all of them are
                                // hex-encoded, but only the first is tested against the table
                                // keys. An unknown charset name raises an exception that surfaces
                                // as -4800.
                                byte[] bytes = sc.getBytes(charset);
                                
                                // Reject characters whose first byte collides with an entry
                                // of the encoding table.
                                if (tables.getEncodings().containsKey(bytes[0])) {
                                    throw new SecureMessagingSDKException(-4861);
                                }
                                
                                encoded.append("%").append(UtilitiesSDK.bytesToHexa(bytes));
                            }
                        }
                    }
                }
            }
        } catch (SecureMessagingSDKException e) {
            // Rethrown unchanged so that specific codes are not rewrapped as -4800.
            throw e;
        } catch (Exception e) {
            throw new SecureMessagingSDKException(-4800, e);
        }
        
        return encoded.toString();
    }
    
    public final String decode(String encoded) throws SecureMessagingSDKException {
        try {
            // A null input throws here and is reported as -4800.
            StringBuilder decoded = new StringBuilder(encoded.length());

            for (int i = 0; i < encoded.length(); i++) {
                String s = String.valueOf(encoded.charAt(i));

                if ("%".equals(s)) {
                    // Two characters must follow the %: for "AB%4", i is 2 and 2 + 3 exceeds the
                    // length 4, so this throws -4841.
                    if (i + 3 > encoded.length()) {
                        throw new SecureMessagingSDKException(-4841);
                    }

                    String hexaValue = encoded.substring(i + 1, i + 3);

                    if (!UtilitiesSDK.isHexaDecimal(hexaValue)) {
                        throw new SecureMessagingSDKException(-4841);
                    }

                    // Parsing gives 0 to 255, and the cast maps e.g. "A4" (164) to -92, matching
                    // the signed keys in the tables.
                    byte b = (byte) Integer.parseInt(hexaValue, 16);

                    if (tables.getForbiddenBytes().contains(Byte.valueOf(b))) {
                        throw new SecureMessagingSDKException(-4841);
                    }

                    Map<Byte, String> encodings = tables.getEncodings();

                    if (encodings.containsKey(Byte.valueOf(b))) {
                        decoded.append(encodings.get(Byte.valueOf(b)));
                    } else {
                        decoded.append(new String(new byte[] { b }, charset));
                    }

                    // Skips the two hex digits; the loop's i++ then moves past the last one.
                    i += 2;
                } else if (escapeMap.containsValue(s)) {
                    decoded.append(findEscapeKey(s));
                } else {
                    // Any other character passes through unchecked.
                    decoded.append(s);
                }
            }

            return decoded.toString();
        } catch (SecureMessagingSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new SecureMessagingSDKException(-4800, e);
        }
    }
    
    /**
     * This method is only called after containsValue succeeded, so decode never receives the null
     * return.
     */
    private static String findEscapeKey(String escaped) {
        for (Map.Entry<String, String> e : escapeMap.entrySet()) {
            if (escaped.equals(e.getValue())) {
                return e.getKey();
            }
        }

        return null;
    }
    
    private static String findEscapeSequence(Map<Byte, String> map, String sc) {
        if (map == null) {
            return null;
        }

        // Several keys can share a value; the first one met in HashMap order wins.
        if (map.containsValue(sc)) {
            for (Byte b : map.keySet()) {
                String hexByte = String.format("%02X", b);
                
                if (sc.equals(map.get(b))) {
                    return "%" + hexByte;
                }
            }
        }

        return null;
    }
    
    /**
     * Lenient subclasses override this to return false.
     */
    boolean isStrict() {
        return true;
    }
    
    static {
        // decode reverses these, so & and = in encoded text always come back as newline and tab.
        escapeMap.put("\n", "&");
        escapeMap.put("\t", "=");
    }
    
}
