/*
 * Lenient parsing of config-style strings: an int with a fallback value, and a truthiness check
 * against a small fixed list of words.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public class ValueParser {

	public static int parseIntOrDefault(String value, int defaultValue) {
		// Blank input takes the default, but non-blank input is parsed untrimmed, so " 5" fails to
		// parse and also returns the default.
		if(value != null && value.trim().length() != 0) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException ex) {					
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}
	
	
	private static final String [] TRUE_VALUES = {
		"1", "yes", "true", "on", "y"
	};
	
	/**
	 * The match is case-insensitive but not trimmed: "YES" is true, while " yes" is false.
	 */
	public static boolean isTrueValue(String value) {
		
		if(value != null && value.trim().length() != 0) {
			for (String trueValue : TRUE_VALUES) {
				if(trueValue.equalsIgnoreCase(value)) {
					return true;
				}
			}
		}
		return false;
	}
}
