/*
 * Adds a URL- and filename-safe Base64 variant that uses '-' and '_' in place of '+' and '/'. It
 * reuses the inherited encodeWith and decodeWith, passing its own alphabet and lookup table with
 * '=' as the pad.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Arrays;

public class Base64UrlSafe extends Base642 {

	private final static char PAD = '=';
	private final static char[] ALPHABET_URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();
	private final static int[] DECODE_TABLE_URL_SAFE = new int[128];	

	static {
		Arrays.fill(DECODE_TABLE_URL_SAFE,-1);
		for (int i = 0; i < ALPHABET_URL_SAFE.length; i++) {
			DECODE_TABLE_URL_SAFE[ALPHABET_URL_SAFE[i]] = i;
		}
		// As in the standard table, '=' decodes to 0, so padded input is also accepted.
		DECODE_TABLE_URL_SAFE['=']=0;
	}

	public static byte[] decodeUrlSafe(String s) {
		return decodeWith(s.toCharArray(), DECODE_TABLE_URL_SAFE, PAD);
	}

	public static byte[] decodeUrlSafeChars(char[] c) {
		return decodeWith(c, DECODE_TABLE_URL_SAFE, PAD);
	}

	/**
	 * Passing false selects (char)0 as the pad, which makes encodeWith omit the trailing '='
	 * characters and shorten the array.
	 */
	public static char[] encodeUrlSafeChars(byte[] input, boolean usePadding)
	{
		return encodeWith(input, ALPHABET_URL_SAFE, (usePadding ? PAD : (char)0));
	}

	public static char[] encodeUrlSafeChars(byte[] input)
	{
		return encodeWith(input, ALPHABET_URL_SAFE, PAD);
	}
	

	public static String encodeUrlSafeString(byte[] input)
	{
		return new String(encodeWith(input, ALPHABET_URL_SAFE, PAD));
	}

	
}
