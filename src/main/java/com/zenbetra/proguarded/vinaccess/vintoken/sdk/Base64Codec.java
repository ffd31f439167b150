/*
 * Converts between UTF-8 text and Base64 by handing the byte work to Base642. encode(String) and
 * encodeString give the same results, and so do decode and decodeToString.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 over text (UTF-8), on top of the byte-level Base642.
 */
public class Base64Codec {

	private static final String CHARSET = "UTF-8";

	private Base64Codec() {
	}

	public static String encode(byte[] data) {
		return Base642.encodeString(data);
	}

	public static String encode(String data) {
		return encodeString(data);
	}

	public static String encodeString(String data) {
		try {
			return Base642.encodeString(data.getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is required on every Java platform, so this wrap is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String data) throws UnsupportedEncodingException {
		return new String(Base642.decode(data), CHARSET);
	}

	public static String decodeToString(String data) throws UnsupportedEncodingException {
		return decode(data);
	}
}
