/*
 * Holds two string helpers: a separator-based split, and a UTF-8 decoder that builds the codec
 * table values.
 */
package com.cyvevex.message.client.obfuscated;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers used by the message encoders.
 */
public final class TextUtils2 {
    
    
	/**
	 * Splits a String per the provided separator.
	 * @param string String
	 * @param separator the token
	 * @return String[]
	 */
	public static String[] split(String string, String separator) {
        if (string == null) {
            return null;
        }

        int i = string.indexOf(separator);

        if (i == -1) {
            return new String[] { string };
        }
        
        List<String> v = new ArrayList<String>();
        
        // Each pass cuts one character past the match: split("a,,b,", ",") gives "a", "", "b", and
        // the trailing empty piece is dropped at the check below.
        do {
            v.add(string.substring(0, i));
            
            string = string.length() > i + 1 ? string.substring(i + 1) : "";
            i = string.indexOf(separator);
        } while (i != -1);
        
        if (!UtilitiesSDK.isNullOrEmpty(string)) {
        	v.add(string);
        }
        
        String[] rezArray = new String[v.size()];
        v.toArray(rezArray);
        
        return rezArray;
    }
    
    
    /**
     * Called with no bytes, it decodes a zero-length array.
     */
    public static String decodeUtf8(byte... bytes) throws UnsupportedEncodingException {
        return new String(bytes, "UTF-8");
    }
    
    
}
