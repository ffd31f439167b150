/*
 * Null/empty and blank checks for strings, plus a helper that returns the characters of a string
 * in random order. shuffleChars builds on toCharList and Collections.shuffle.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StringUtils2 {

	private StringUtils2() {
	}

	public static boolean isNullOrEmpty(String value) {
		return (value == null || value.length() == 0);
	}

	public static boolean isNullOrBlank(String value) {
		// The OR short-circuits, so trim never runs on null. Whitespace-only text counts as blank.
		return isNullOrEmpty(value) || value.trim().length() == 0;
	}
	
    
	/**
	 * Boxes each char into a mutable list that can be shuffled. A null argument fails at
	 * toCharArray.
	 */
	public static List<Character> toCharList(String data) {
    	char []array = data.toCharArray();
	    List<Character> chars = new ArrayList<Character>(array.length);
	    for (char c : array) {
	        chars.add(new Character(c));
	    }
	    return chars;
	}

    public static String shuffleChars(String data) {
        // Null and "" both give "".
        if(isNullOrEmpty(data))
        	return "";
    	StringBuilder res = new StringBuilder();
        List<Character> chars = toCharList(data);
        // Uses the default random source, so the order differs from call to call and cannot be
        // seeded.
        Collections.shuffle(chars);
        for(Character c:chars)
        	res.append(c);
        return res.toString();
    }
	
}
