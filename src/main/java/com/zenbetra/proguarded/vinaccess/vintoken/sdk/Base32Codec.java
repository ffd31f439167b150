/*
 * Decodes by shifting each character's 5-bit value into an int and writing a byte whenever 8 bits
 * are pending.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * RFC 4648 Base32 (the otpauth secret format); padding, spaces and case are tolerated.
 */
public class Base32Codec {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	private Base32Codec() {
	}

	private static String normalize(String data) {
		// Locale.US keeps uppercasing independent of the device locale; only trailing runs of '='
		// are stripped.
		return data.replace(" ", "").replace("-", "").replaceAll("=+$", "").toUpperCase(Locale.US);
	}

	public static boolean isValid(String data) {
		if (data == null) {
			return false;
		}
		String s = normalize(data);
		if (s.isEmpty()) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (ALPHABET.indexOf(s.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}

	public static byte[] decode(String data) throws Base32Exception {
		if (!isValid(data)) {
			throw new Base32Exception("Invalid Base32 data");
		}
		String s = normalize(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < s.length(); i++) {
			buffer = (buffer << 5) | ALPHABET.indexOf(s.charAt(i));
			bits += 5;
			if (bits >= 8) {
				// Example "MY": M=12 and Y=24 give buffer 408 with 10 bits, so (408>>2)&0xFF=102
				// ('f') is written and the 2 leftover bits are dropped as padding.
				out.write((buffer >> (bits - 8)) & 0xFF);
				bits -= 8;
			}
		}
		return out.toByteArray();
	}
}
