/*
 * Encodes bytes as standard Base64 text and decodes it back, using the alphabet A–Z, a–z, 0–9, '+'
 * and '/' with '=' padding. Both directions go through the generic encodeWith and decodeWith,
 * which take the alphabet or lookup table and the pad character as arguments so that subclasses
 * can supply other alphabets. Full groups are handled in one loop and any shorter last group in a
 * separate tail step.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Arrays;

public class Base642 {

	public static byte[] decode(String s) {
		return decodeWith(s.toCharArray(), DECODE_TABLE, PAD);
	}	

	public static byte[] decodeWith (char[] encoded, int[] lookupTable, char padCharacter) {
		int encodedLength = encoded.length;
		if (encodedLength == 0) return new byte[0];

		// Each character carries 6 bits, so the output length is length*6/8 minus one byte for
		// each trailing pad. For example, "TWE=" gives 4*6>>3 = 3, minus 1 = 2 bytes, and unpadded
		// "TWE" gives 18>>3 = 2 bytes.
		int decodeLength = ( (encodedLength * 6) >> 3 ) - ((encoded[encodedLength - 1] == padCharacter) ?
				((encoded[encodedLength - 2] == padCharacter) ? 2 : 1)
				: 0);

		// Number of output bytes that come from complete 4-character groups; any bytes past this
		// come from the tail.
		int quantum =  (decodeLength / 3) * 3 ;
		byte[] result = new byte[ decodeLength ];

		int sixtet, inputIndex = 0;
		int outputIndex = 0;
		while(outputIndex < quantum)
		{
			// Packs four 6-bit values into a 24-bit int and then splits it into three bytes, high
			// byte first.
			sixtet = ( lookupTable[encoded[inputIndex++]] << 18) |
					( lookupTable[encoded[inputIndex++]] << 12) |
					( lookupTable[encoded[inputIndex++]] << 6 ) |
					( lookupTable[encoded[inputIndex++]]      );

			result[outputIndex++] = (byte)(sixtet >> 16);
			result[outputIndex++] = (byte)(sixtet >> 8);
			result[outputIndex++] = (byte)(sixtet);			
		}

		if (outputIndex < decodeLength) {
			sixtet = 0;
			// remaining characters fall through to accumulate the last group
			switch (encodedLength - inputIndex) {
			case 4: sixtet |= lookupTable[encoded[inputIndex + 3]];
			case 3: sixtet |= lookupTable[encoded[inputIndex + 2]] << 6;
			case 2: sixtet |= lookupTable[encoded[inputIndex + 1]] << 12;
			case 1: sixtet |= lookupTable[encoded[inputIndex    ]] << 18;		
			}


			// Writes only the 1 or 2 real bytes of the tail, taking bits 23–16 first and then bits
			// 15–8.
			for(int shift = 16; outputIndex < decodeLength; outputIndex++, shift -= 8) {
				result[outputIndex] = (byte) (sixtet >> shift);
			}

		}
		return result;
	}


	private final static char[] ALPHABET="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	/**
	 * The table is indexed by character code, and entries for characters outside the alphabet stay
	 * -1.
	 */
	private final static int[] DECODE_TABLE= new int[128];
	static {
		Arrays.fill(DECODE_TABLE,-1);
		for (int i = 0; i < ALPHABET.length; i++) {
			DECODE_TABLE[ALPHABET[i]] = i;
		}
		// Mapping '=' to 0 lets pad characters pass through the group arithmetic without adding
		// any bits.
		DECODE_TABLE['=']=0;
	}
	private final static char PAD = '=';

	public static char[] encodeChars(byte[] input) {
		return encodeWith(input, ALPHABET, PAD);
	}

	public static char[] encodeChars(byte[] input, boolean usePadding) {
		return encodeWith(input, ALPHABET, (usePadding ? PAD : (char)0));
	}

	public static byte[] decodeChars(char[] input) {
		return decodeWith(input, DECODE_TABLE, PAD);
	}

	public static char[] encodeWith(byte[] input, char[] alphabet, char padCharacter)
	{
		int inputLength = input.length;
		if (inputLength == 0) return new char[0];
		int quantumAccumulator = (inputLength / 3) * 3;
		// Four characters are needed for every started group of 3 bytes. For example, 4 bytes
		// gives (3/3+1)<<2 = 8.
		int compressionRatio = ((inputLength -1 ) / 3 + 1) << 2;
		int lastGroup = inputLength - quantumAccumulator;

		// Without padding, the unused characters are dropped. For example, 4 bytes leaves
		// lastGroup 1, so the array has 8-(3-1) = 6 characters.
		char[] output = new char[
		                         (padCharacter == (char)0 && lastGroup > 0) ?
		                         compressionRatio - (3 - lastGroup) :
		                         	compressionRatio
		                         ];

		int sixtet, inputIndex = 0, outputIndex = 0;
		while(inputIndex < quantumAccumulator) {
			sixtet =  ((input[inputIndex++] & 0xff) << 16) |
					((input[inputIndex++] & 0xff) << 8 )  |
					((input[inputIndex++] & 0xff)		 );

			output[outputIndex++] = alphabet[ (sixtet >>> 18) & 0x3f ];
			output[outputIndex++] = alphabet[ (sixtet >>> 12) & 0x3f ];
			output[outputIndex++] = alphabet[ (sixtet >>> 6 ) & 0x3f ];
			output[outputIndex++] = alphabet[  sixtet & 0x3f         ];
		}

		if (lastGroup > 0) {			

			// Places the 1 or 2 leftover bytes so that bits 17–0 split into three 6-bit values,
			// with zero fill at the low end.
			sixtet =   (input[inputIndex ] & 0xff) << 10;
			if (lastGroup == 2) {
				sixtet |= ((input[inputIndex + 1] & 0xff) << 2);
			}

			output[outputIndex++] = alphabet[ (sixtet >>> 12) & 0x3f ];
			output[outputIndex++] = alphabet[ (sixtet >>> 6 ) & 0x3f ];
			if (lastGroup == 2)
				output[outputIndex++] = alphabet[ sixtet & 0x3f ];

			// A pad character of (char)0 means no padding. Otherwise one leftover byte gets "=="
			// and two leftover bytes get "=".
			if (padCharacter != 0) {
				if (lastGroup == 1) {
					output[outputIndex++] = padCharacter;
				}
				output[outputIndex] = padCharacter;
			}
		}
		return output;
	}

	public static String encodeString(byte[] input)
	{
		return new String(encodeWith(input, ALPHABET, PAD));
	}

}
