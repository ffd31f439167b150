/*
 * Builds the OCRA data input as one hex string: the suite bytes, a 00 separator, then the fields
 * chosen by the suite's third part, each padded to a fixed width. It then computes the HMAC of
 * that input with the hex key and reduces the hash to a decimal code by dynamic truncation.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OCRA (RFC 6287) computation. Every value comes as hex; the suite decides which of the counter,
 * question, password hash, session information and timestamp enter the data input.
 */
public class OcraComputer {

	private OcraComputer() {
	}

	private static byte[] hexToBytes(String hex) {
		// The 10 prefix keeps leading zero nibbles: 00ff becomes 1000ff, which gives bytes 10 00
		// ff, and dropping the first byte leaves 00 ff.
		byte[] bArray = new BigInteger("10" + hex, 16).toByteArray();
		byte[] ret = new byte[bArray.length - 1];
		System.arraycopy(bArray, 1, ret, 0, ret.length);
		return ret;
	}

	private static String padLeft(String value, int length) {
		StringBuilder sb = new StringBuilder(value == null ? "" : value);
		while (sb.length() < length) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	private static String padRight(String value, int length) {
		StringBuilder sb = new StringBuilder(value == null ? "" : value);
		while (sb.length() < length) {
			sb.append('0');
		}
		return sb.toString();
	}

	public static String generateOcra(String ocraSuite, String key, String counter, String question,
			String password, String sessionInformation, String timeStamp) throws GeneralSecurityException {
		// Example: OCRA-1:HOTP-SHA1-6:QN08 gives cryptoFunction hotp-sha1-6, so HmacSHA1 and 6
		// digits, and dataInput qn08; a suite with fewer than three parts throws.
		String[] parts = ocraSuite.split(":");
		String cryptoFunction = parts[1].toLowerCase(Locale.US);
		String dataInput = parts[2].toLowerCase(Locale.US);

		String algorithm = "HmacSHA1";
		if (cryptoFunction.contains("sha256")) {
			algorithm = "HmacSHA256";
		} else if (cryptoFunction.contains("sha512")) {
			algorithm = "HmacSHA512";
		}
		int codeDigits = Integer.parseInt(cryptoFunction.substring(cryptoFunction.lastIndexOf('-') + 1));

		StringBuilder message = new StringBuilder(CodecUtils.toHex(ocraSuite.getBytes())).append("00");
		if (dataInput.startsWith("c")) {
			message.append(padLeft(counter, 16));
		}
		if (dataInput.startsWith("q") || dataInput.startsWith("cq") || dataInput.contains("-q")) {
			message.append(padRight(question, 256));
		}
		if (dataInput.contains("psha1")) {
			message.append(padLeft(password, 40));
		} else if (dataInput.contains("psha256")) {
			message.append(padLeft(password, 64));
		} else if (dataInput.contains("psha512")) {
			message.append(padLeft(password, 128));
		}
		int s = dataInput.indexOf("-s");
		if (s >= 0) {
			int length = 64;
			// The digits after -s give the length in bytes, 64 by default, doubled for hex; -s064
			// yields 128 hex characters.
			String digits = dataInput.substring(s + 2).split("-")[0];
			if (digits.length() > 0) {
				length = Integer.parseInt(digits);
			}
			message.append(padLeft(sessionInformation, length * 2));
		}
		if (dataInput.contains("-t") || dataInput.startsWith("t")) {
			message.append(padLeft(timeStamp, 16));
		}

		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(hexToBytes(key), "RAW"));
		byte[] hash = mac.doFinal(hexToBytes(message.toString()));

		// The low nibble of the last byte picks an offset from 0 to 15, so the four bytes read
		// stay inside even a 20-byte SHA-1 hash; 0x7f clears the sign bit.
		int offset = hash[hash.length - 1] & 0xf;
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		int otp = binary % (int) Math.pow(10, codeDigits);
		// Example: 1234 with 6 digits becomes 001234.
		return padLeft(Integer.toString(otp), codeDigits);
	}
}
