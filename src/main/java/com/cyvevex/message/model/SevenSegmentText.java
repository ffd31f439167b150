package com.cyvevex.message.model;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.message.constants.SecureMessagingSDKErrorCodes;
import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.Hashtable;

/**
 * Object representing a string formatted for Seven-Segment based displays.
 */
public class SevenSegmentText implements KeyValue.KeyValueText {

	/** The clear text. */
	private String clearText;

	/** The encoded text. */
	private String encodedText;

	/** Hashtable containing a map of supported characters and the corresponding segment codes. */
	private static Hashtable<Integer, String> segmentCodes = new Hashtable<Integer, String>(56);
	static {
		segmentCodes.put(new Integer('0'), "7E");
		segmentCodes.put(new Integer('1'), "0C");
		segmentCodes.put(new Integer('2'), "B6");
		segmentCodes.put(new Integer('3'), "9E");
		segmentCodes.put(new Integer('4'), "CC");
		segmentCodes.put(new Integer('5'), "DA");
		segmentCodes.put(new Integer('6'), "FA");
		segmentCodes.put(new Integer('7'), "4E");
		segmentCodes.put(new Integer('8'), "FE");
		segmentCodes.put(new Integer('9'), "DE");

		segmentCodes.put(new Integer('A'), "EE");
		segmentCodes.put(new Integer('a'), "EE");
		segmentCodes.put(new Integer('B'), "F8");
		segmentCodes.put(new Integer('b'), "F8");
		segmentCodes.put(new Integer('C'), "72");
		segmentCodes.put(new Integer('c'), "B0");
		segmentCodes.put(new Integer('D'), "BC");
		segmentCodes.put(new Integer('d'), "BC");
		segmentCodes.put(new Integer('E'), "F2");
		segmentCodes.put(new Integer('e'), "F2");
		segmentCodes.put(new Integer('F'), "E2");
		segmentCodes.put(new Integer('f'), "E2");
		segmentCodes.put(new Integer('G'), "7A");
		segmentCodes.put(new Integer('g'), "7A");
		segmentCodes.put(new Integer('H'), "EC");
		segmentCodes.put(new Integer('h'), "EC");
		segmentCodes.put(new Integer('I'), "60");
		segmentCodes.put(new Integer('i'), "60");
		segmentCodes.put(new Integer('J'), "1C");
		segmentCodes.put(new Integer('j'), "1C");
		segmentCodes.put(new Integer('L'), "70");
		segmentCodes.put(new Integer('l'), "70");
		segmentCodes.put(new Integer('N'), "A8");
		segmentCodes.put(new Integer('n'), "A8");
		segmentCodes.put(new Integer('M'), "6E");
		segmentCodes.put(new Integer('m'), "A8");
		segmentCodes.put(new Integer('O'), "7E");
		segmentCodes.put(new Integer('o'), "B8");
		segmentCodes.put(new Integer('P'), "E6");
		segmentCodes.put(new Integer('p'), "E6");
		segmentCodes.put(new Integer('R'), "A0");
		segmentCodes.put(new Integer('r'), "A0");
		segmentCodes.put(new Integer('S'), "DA");
		segmentCodes.put(new Integer('s'), "DA");
		segmentCodes.put(new Integer('T'), "F0");
		segmentCodes.put(new Integer('t'), "F0");
		segmentCodes.put(new Integer('U'), "7C");
		segmentCodes.put(new Integer('u'), "38");
		segmentCodes.put(new Integer('V'), "38");
		segmentCodes.put(new Integer('v'), "38");
		segmentCodes.put(new Integer('Y'), "DC");
		segmentCodes.put(new Integer('y'), "DC");

		segmentCodes.put(new Integer('='), "90");
		segmentCodes.put(new Integer('-'), "80");
		segmentCodes.put(new Integer('_'), "10");
		segmentCodes.put(new Integer(' '), "00");
	}

	/**
	 * Instantiates a new Seven-Segment based display text message.
	 *
	 * @param clearText the clear text
	 * @throws SecureMessagingSDKException if an error occurs
	 */
	public SevenSegmentText(String clearText) throws SecureMessagingSDKException {
		if (UtilitiesSDK.isNullOrEmpty(clearText)) {
			this.clearText = "";
			// Empty or null input encodes as eight blank digits, 16 zero characters.
			this.encodedText = "0000000000000000";
		} else {
			// clearText can contain 8 characters max
			if (clearText.length() > 8) {
				throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.SEVEN_SEGMENT_STRING_TOO_LONG);
			}
			this.clearText = clearText;
			this.encodedText = encode(clearText);
		}
	}

	/**
	 * Gets the clear text.
	 *
	 * @return the clear text
	 */
	@Override
	public String getClearText() {
		return this.clearText;
	}

	/**
	 * Gets the encoded text.
	 *
	 * @return the encoded text
	 */
	@Override
	public String getEncodedText() {
		return this.encodedText;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.encodedText;
	}

	/**
	 * Taking the given clear text, encodes the text.
	 *
	 * @param clearText the clear text to create the string
	 * @return a 7-segment string
	 * @throws SecureMessagingSDKException if an error occurs
	 */
	private static String encode(String clearText) throws SecureMessagingSDKException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < clearText.length(); i++) {
			// Unmapped characters, such as 'K', 'Q', 'W', 'X' or 'Z', throw INCORRECT_FORMAT.
			String code = segmentCodes.get(new Integer(clearText.charAt(i)));
			if (code == null) {
				throw new SecureMessagingSDKException(SecureMessagingSDKErrorCodes.SEVEN_SEGMENT_STRING_INCORRECT_FORMAT);
			}
			sb.append(code);
		}
		// Pads on the left with "00" (blank digit) to eight positions, so shorter text is
		// right-aligned; "12" yields twelve zeros then "0CB6".
		for (int i = 0; i < (8 - clearText.length()); i++) {
			sb.insert(0, "00");
		}
		return sb.toString().toUpperCase();
	}
}
