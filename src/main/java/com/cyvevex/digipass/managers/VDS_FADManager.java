/*
 * Reads an activation record kept in a Hashtable and writes what it derives back into the same
 * table. getActivationData works out the activation type from the length of the hex string under
 * "xfad" and splits that string into the sv block, the serial number and one or two activation
 * codes. When "alea" or "chs" is non-empty, a 16-byte key hashed from them re-ciphers part of the
 * sv block and the codes with vdsDESCipher. The type byte inside the sv block must then match the
 * derived type, and the block must pass isSVCorrect before its bytes are stored as "sv".
 * getERCHexFromERCDec2 separately turns a decimal "erc_dec2" into "erc_hex".
 */
package com.cyvevex.digipass.managers;

import com.cyvevex.digipass.managers.excxeption.VDS_FADException;
import com.cyvevex.digipass.util.VDS_Crypto;
import com.cyvevex.digipass.util.VDS_Utils;

import java.util.Hashtable;

/**
 * This object allows FAD reading and contains activation data.
 */
public class VDS_FADManager {

	public void getActivationData(Hashtable hCurrentFAD)
			throws VDS_FADException {
		String atype_string, xfad;
		int l, atype_int;
		byte[] x, tmp;
		xfad = (String) hCurrentFAD.get("xfad");
		// The length picks the layout: 126 leading chars plus one or two codes of 20 decimal or 16
		// hex chars, so 146 = 126+20, 166 = 126+40, 142 = 126+16 and 158 = 126+32; any other
		// length throws -20.
		l = ((String) hCurrentFAD.get("xfad")).length();
		// 0x20: acode2 stored, 0x10: acode2 not stored, 0x02: decimal codes
		if (l == 146
				|| l == 166) {
			atype_string = "CUSTOM ";
			atype_int = 0x82;
			if (l == 166) {
				atype_string = atype_string + "HIGH DEC_2";
				atype_int |= 0x20;
			} else {
				atype_int |= 0x10;
				atype_string = atype_string + "BASIC DEC_2";
			}
		} else if (l == 142
				|| l == 158) {
			atype_string = "CUSTOM ";
			atype_int = 0x80;
			if (l == 158) {
				atype_string = atype_string + "HIGH HEX";
				atype_int |= 0x20;
			} else {
				atype_int |= 0x10;
				atype_string = atype_string + "BASIC HEX";
			}
		} else
			throw new VDS_FADException(-20);

		// 0x40 is set for every accepted length, so the serial number is always read below; e.g.
		// length 166 gives 0x82|0x20|0x40 = 0xE2 and length 142 gives 0x80|0x10|0x40 = 0xD0.
		atype_int |= 0x40;
		hCurrentFAD.put("atype_string", atype_string);
		hCurrentFAD.put("atype_int", new Integer(atype_int));

		String alea;
		// Missing alea and chs are stored as empty strings, so the later lookups and the
		// encryption test get a String rather than null.
		if (!hCurrentFAD.containsKey("alea"))
			hCurrentFAD.put("alea", "");
		alea = (String) hCurrentFAD.get("alea");

		if (!VDS_Utils.isHexa((String) hCurrentFAD.get("xfad")))
			throw new VDS_FADException(-19);

		String chs;
		if (!hCurrentFAD.containsKey("chs"))
			hCurrentFAD.put("chs", "");
		chs = (String) hCurrentFAD.get("chs");

		// The concatenated key input may be at most 512 characters long, otherwise -17 is thrown.
		if (alea.length() + chs.length() > 512)
			throw new VDS_FADException(-17);

		String sCryptoData;
		sCryptoData = (String) hCurrentFAD.get("alea")
				+ (String) hCurrentFAD.get("chs");
		byte key[] = VDS_Crypto.VDS_bHash(sCryptoData, 4, 16);
		xfad = (String) hCurrentFAD.get("xfad");
		atype_int = ((Integer) hCurrentFAD.get("atype_int")).intValue();

		// The first 112 hex chars (56 bytes) are the sv block, chars 112-125 hold the 7 serial
		// bytes, and acode1 starts at char 126.
		hCurrentFAD.put("sv_string", xfad.substring(0, 112));

		if ((atype_int & 0x40) == 64) {
			// For layouts that have it, acode2 directly follows acode1, so its offset depends on
			// l_acode1.
			String sns = hexBytesToDecimal(xfad.substring(112, 126));
			hCurrentFAD.put("sns", sns);
		}

		int l_acode1;
		int l_acode2;
		if ((atype_int & 0x2) == 2) {
			l_acode1 = l_acode2 = 20;
		} else {
			l_acode1 = l_acode2 = 16;
		}
		hCurrentFAD.put("acode1", hexToPaddedDecimal(xfad.substring(126,
				126 + l_acode1)));

		if ((atype_int & 0x20) == 32) {
			hCurrentFAD.put("acode2",
					hexToPaddedDecimal(xfad.substring(126 + l_acode1, 126
							+ l_acode1 + l_acode2)));
		}

		// Codes and the sv block are re-ciphered only when a key input was given; when both are
		// empty, the values read from xfad are kept.
		if ((chs != null && "".compareTo(chs) != 0)
				|| (alea != null && "".compareTo(alea) != 0)) {

			byte bufSV[] = VDS_Utils.HexStringToBytes((String) hCurrentFAD
					.get("sv_string"));
			byte bufCipheredSV[] = new byte[16];
			tmp = new byte[16];

			// Bytes 5-20 of the sv block are ciphered in place as two 8-byte blocks, first 5-12
			// and then 13-20, with x from the first call reused as the input buffer for the
			// second.
			System.arraycopy(bufSV, 5, bufCipheredSV, 0, 16);

			tmp = new byte[8];
			System.arraycopy(bufSV, 5, tmp, 0, 8);
			x = VDS_Crypto
					.vdsDESCipher((byte) 9, key, tmp, null);
			System.arraycopy(x, 0, bufCipheredSV, 0, 8);

			System.arraycopy(bufSV, 13, x, 0, 8);
			x = VDS_Crypto
					.vdsDESCipher((byte) 9, key, x, null);
			System.arraycopy(x, 0, bufCipheredSV, 8, 8);

			System.arraycopy(bufCipheredSV, 0, bufSV, 5, 16);

			hCurrentFAD.put("sv_string", VDS_Utils.BytesToHexString(bufSV));

			hCurrentFAD.put("acode1", encryptCode(key, (String) (hCurrentFAD
					.get("acode1"))));
			if (hCurrentFAD.containsKey("acode2"))
				hCurrentFAD
						.put("acode2", encryptCode(key,
								(String) (hCurrentFAD.get("acode2"))));
			// erc_hex is only produced here if the caller put an xerc value in the table.
			if (hCurrentFAD.containsKey("xerc"))
				hCurrentFAD.put("erc_hex", encryptErcCode(key,
						(String) (hCurrentFAD.get("xerc")),
						(Integer) (hCurrentFAD.get("atype_int"))));
		}

		String sv_string = (String) hCurrentFAD.get("sv_string");
		atype_int = ((Integer) hCurrentFAD.get("atype_int")).intValue();
		// Hex chars 44-45 are byte 22 of the sv block; each differing bit group gets its own code,
		// and -90 catches any remaining difference such as bit 0x02.
		int sv_4BitAtype = VDS_Utils.HexFF_2_Int(sv_string.substring(44, 46)) & 0xFF;

		// The following tests compare the sv Atype with the given Atype

		if ((sv_4BitAtype & 0x40) != (atype_int & 0x40))
			throw new VDS_FADException(-91);

		if ((sv_4BitAtype & 0xFFFFFF80) != (atype_int & 0xFFFFFF80))
			throw new VDS_FADException(-92);

		if ((sv_4BitAtype & 0x10) != (atype_int & 0x10))
			throw new VDS_FADException(-93);

		if ((sv_4BitAtype & 0x20) != (atype_int & 0x20))
			throw new VDS_FADException(-94);

		if (sv_4BitAtype != atype_int)
			throw new VDS_FADException(-90);

		// Check if sv is correct.
		int check_result = VDS_Utils.isSVCorrect(sv_string);
		// A negative isSVCorrect result is thrown unchanged as the error code.
		if (check_result < 0) {
			throw new VDS_FADException(check_result);
		}
		hCurrentFAD.put("sv", VDS_Utils.HexStringToBytes(sv_string));

	}

	/**
	 * A 20-char value is read as the decimal form and anything else as hex; after ciphering, the
	 * hex result goes through hexToPaddedDecimal, so the code returns in the padded decimal form.
	 */
	private static String encryptCode(byte vdsKey[], String sAcode) {
		String ret;
		byte bufCode[], bufCodeCiphered[];
		if (sAcode != null && sAcode.length() == 20)
			bufCode = VDS_Utils.from_20DEC_2_To_8Bytes(sAcode);
		else
			bufCode = VDS_Utils.HexStringToBytes(sAcode);
		bufCodeCiphered = VDS_Crypto.vdsDESCipher((byte) 9,
				vdsKey, bufCode, null);
		ret = VDS_Utils.BytesToHexString(bufCodeCiphered);
		ret = hexToPaddedDecimal(ret);
		return ret;
	}

	/**
	 * After any decimal conversion, sErc must be non-empty hex (else -9) with at least 65 chars:
	 * the 64 before the last char are ciphered, the last char is kept, and each hex digit of the
	 * leading prefix says how many ciphered chars to copy next. For prefix "3A" the result is
	 * "3A", the first 3 ciphered chars, the next 10, then the last char.
	 */
	private static String encryptErcCode(byte[] vdsKey, String sErc,
			Integer atype) throws VDS_FADException {
		String ret = "";
		byte bufCode[], bufCodeCiphered[];

		if ((atype.intValue() & 2) == 2) {
			sErc = decimalToHex(sErc);
		}

		if (sErc.length() == 0 || !VDS_Utils.isHexa(sErc))
			throw new VDS_FADException(-9);

		bufCode = VDS_Utils.HexStringToBytes(sErc.substring(
				sErc.length() - 65, sErc.length() - 1));

		bufCodeCiphered = VDS_Crypto.vdsDESCipher((byte) 9,
				vdsKey, bufCode, null);
		ret = VDS_Utils.BytesToHexString(bufCodeCiphered);

		String sRand = sErc.substring(0, sErc.length() - 65);

		String ret2 = "" + sRand;
		int nbCar, pos;
		for (nbCar = 0, pos = 0; nbCar < sRand.length(); nbCar++) {
			int number = Integer.parseInt("" + sRand.charAt(nbCar), 16);

			ret2 = ret2 + ret.substring(pos, pos + number);

			pos = pos + number;
		}

		return ret2 + sErc.charAt(sErc.length() - 1);
	}

	/**
	 * Reads exactly 7 byte pairs and appends each value in decimal without padding, so the length
	 * of the result varies with the values.
	 */
	private static String hexBytesToDecimal(String hexBytes) {
		String ret = "";
		int i;
		for (i = 0; i < 7; i++) {
			ret += Integer.toString(VDS_Utils.HexFF_2_Int(hexBytes
					.substring(i * 2, i * 2 + 2)));
		}

		return ret;
	}

	/**
	 * Reads each 8-char half of a 16-char hex value as an unsigned 32-bit number and left-pads it
	 * to 10 digits, e.g. "0000000A000000FF" gives "0000000010" + "0000000255"; a 20-char input is
	 * taken as already decimal and returned unchanged.
	 */
	private static String hexToPaddedDecimal(String value) {
		if (value != null && value.length() != 20) {
			String p1 = String.valueOf(Long.parseLong(value.substring(0, 8),
					16));
			while (p1.length() < 10)
				p1 = "0" + p1;
			String p2 = String.valueOf(Long.parseLong(value.substring(8, 16),
					16));
			while (p2.length() < 10)
				p2 = "0" + p2;

			value = p1 + p2;
		}
		return value;
	}

	/**
	 * An absent or empty erc_dec2 leaves the table untouched; a value that isDec rejects throws
	 * -9.
	 */
	public void getERCHexFromERCDec2(Hashtable hFAD) throws VDS_FADException {
		String ERCDec2 = (String) (hFAD.get("erc_dec2"));
		if(ERCDec2!=null &&ERCDec2.length()!=0) {
			if (!VDS_Utils.isDec(ERCDec2))
				throw new VDS_FADException(-9);
			hFAD.put("erc_hex", decimalToHex(ERCDec2));
		}
	}

	/**
	 * Converts 10 decimal digits at a time from the right, each to 8 padded hex chars, with
	 * leftover leading digits unpadded; "12345678901234567890" gives "499602D2499602D2".
	 */
	private static String decimalToHex(String value) {
		String ret = "";
		int i = 0;
		while (i < (value.length() / 10)) {
			String sTmp = longToHex(Long.parseLong(value.substring(value
					.length()
					- (i + 1) * 10, value.length() - i * 10)));
			while (sTmp.length() < 8)
				sTmp = "0" + sTmp;
			ret = sTmp + ret;
			i++;
		}
		if (value.length() % 10 != 0)
			ret = longToHex(Long.parseLong(value.substring(0, value.length()
					% 10)))
					+ ret;

		return ret;
	}

	/**
	 * Emits upper-case hex, lowest nibble first, from the end of buf; the 4-bit mask reaches only
	 * digits 0-F, the unsigned shift prints negative values as 16 digits, and zero yields "0".
	 */
	private static String longToHex(long x) {
		char[] buf = new char[64];
		char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
				'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
				'Y', 'Z' };
		int charPos = 64;
		int radix = 1 << 4;
		int mask = radix - 1;
		do {
			buf[--charPos] = digits[((int) (x & mask))];
			x >>>= 4;
		} while (x != 0);

		return (new String(buf, charPos, 64 - charPos));
	}
}
