/*
 * Helpers that turn one text field of a token record into a typed value. The int, long, boolean
 * and date helpers throw TokenKeyFormatException with code 3001 when a field is blank or not
 * numeric. Both token parsers call these field by field.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

public abstract class TokenFieldParser {
	
	private static final String LIST_SEPARATOR = ",";
	private static final String KEY_VALUE_SEPARATOR = "=";
	
	protected static String parseString(String element) throws TokenKeyFormatException {
		return element;
	}

	protected static int parseInt(String element) throws TokenKeyFormatException {
		
		if (element == null || element.trim().length() == 0) {
			throw new TokenKeyFormatException(3001, "Null or empty element.");
		}
		
		try {
			// Integer.parseInt does not trim, so " 5" passes the blank check and then fails as
			// non-numeric.
			return Integer.parseInt(element);
		} catch (NumberFormatException nfe) {
			throw new TokenKeyFormatException(3001, "No numeric format for elem: [" + element + "].");
		}
	}

	protected static boolean parseBoolean(String element) throws TokenKeyFormatException {
		if (element == null || element.trim().length() == 0) {
			throw new TokenKeyFormatException(3001, "Null or empty element.");
		}
		
		// Only "true" in any letter case gives true; any other non-blank text, such as "yes",
		// gives false.
		return Boolean.parseBoolean(element);
	}

	protected static Date parseDate(String element) throws TokenKeyFormatException {
		if (element == null || element.trim().length() == 0) {
			throw new TokenKeyFormatException(3001, "Null or empty element.");
		}
		
		long time;
		try {
			time = Long.parseLong(element);
		} catch (NumberFormatException nfe) {
			throw new TokenKeyFormatException(3001, "No numeric format for elem: [" + element + "].");
		}
		// The field holds milliseconds since the epoch, so "0" gives the epoch itself.
		return new Date(time);
	}

	protected static byte[] parseBytes(String element) throws TokenKeyFormatException {
		try {
			return CodecUtils.fromHex(element);
		} catch (NumberFormatException nfe) {
			throw new TokenKeyFormatException(3001, "Invalid Byte Array representation: [" + element + "]", nfe);
		}
	}
	
	
	/**
	 * Decodes the Base64 field and splits it on ',' into key=value pairs, cutting each at its
	 * first '='. Pairs with no '=' or with a blank key are skipped, and null is returned when none
	 * remain. For example, "a=1,b,=2,c=x=y" gives a=1 and c=x=y.
	 */
	protected static Properties parseProperties(String element) throws TokenKeyFormatException {
		if (element == null || element.trim().length() == 0) {
			return null;
		}
		
		try {
			Properties properties = null;
			
			String elem = Base64Codec.decode(element);
			String[] listValues = elem.split(LIST_SEPARATOR);
			for (int i = 0; listValues != null && i < listValues.length; ++i) {
				int sepIdx = listValues[i].indexOf(KEY_VALUE_SEPARATOR);
				if (sepIdx != -1) {
					String key = listValues[i].substring(0, sepIdx);
					String value = listValues[i].substring(sepIdx + 1, listValues[i].length());
					if (key.trim().length() > 0) {
						if (properties == null) {
							properties = new Properties();
						}
						properties.setProperty(key, value);
					}
				}
			}
			
			return properties;
		
		} catch (UnsupportedEncodingException uoe) {
			throw new TokenKeyFormatException(3001, "Invalid Properties representation: [" + element + "]", uoe);
		}
	}
	
	/**
	 * Applies the same blank and numeric checks as parseInt, over the long range.
	 */
	protected long parseLong(String element) throws TokenKeyFormatException {
		if (element == null || element.trim().length() == 0) {
			throw new TokenKeyFormatException(3001, "Null or empty element.");
		}
		
		try {
			return Long.parseLong(element);
		} catch (NumberFormatException nfe) {
			throw new TokenKeyFormatException(3001, "No numeric format for elem: [" + element + "].");
		}
	
	}

}
