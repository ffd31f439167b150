/*
 * Keeps the state for one PIN: the configuration array, the PIN as a string and as bytes from
 * DigitsToBytesLngIn0, and a 56-byte DV buffer. The constructor stores the configuration, sets the
 * PIN, checks configuration bytes 23 to 30 and copies the DV in. validPIN and setNewPIN pass these
 * arrays to DP4Java, which performs the actual check or change. weakPINControlEx is a standalone
 * rule that rejects a new PIN equal to the old one or built from one constant step.
 */
package com.cyvevex.digipass.managers;

import com.cyvevex.digipass.api.DP4Java;
import com.cyvevex.digipass.managers.excxeption.VDS_PINException;
import com.cyvevex.digipass.util.VDS_Utils;

public class VDS_PINManager {
	// The DP4Java object
	private DP4Java dp4Api;

	// Internal data
	private String pin;
	private byte[] pinConfig = new byte[56];
	private byte[] pinBytes = new byte[11];
	private byte[] dvData = new byte[56];

	public VDS_PINManager(DP4Java dp4Api, String value, byte vdsPINConfig[],
			byte vdsDV[]) throws VDS_PINException {
		int error = 0;
		this.dp4Api = dp4Api;
		// The caller's array is kept by reference, and it must be assigned before setPINValue,
		// which reads bytes 5-15, 23 and 24 of it.
		pinConfig = vdsPINConfig;

		setPINValue(value);

		// Check the PIN properties of the configuration
		if ((pinConfig[23] != 0)
				& (pinConfig[23] != 15)
				& (pinConfig[23] != 1)
				& (pinConfig[23] != 2))
			error = -24;

		// PINmin
		if ((error == 0)
				&& (((pinConfig[24] & 0xff) > 15) | ((pinConfig[24] & 0xff) < 0)))
			error = -25;

		// PINtype
		if ((error == 0)
				&& ((pinConfig[25] & 0xff) != 0)
				& ((pinConfig[25] & 0xff) != 1)
				& ((pinConfig[25] & 0xff) != 2))
			error = -26;

		// Nb_WpinOK
		if ((error == 0)
				&& (((pinConfig[26] & 0xff) > 15) | ((pinConfig[26] & 0xff) < 0)))
			error = -27;

		// Nb_StockPIN
		if ((error == 0)
				&& (((pinConfig[27] & 0xff) > 15) | ((pinConfig[27] & 0xff) < 0)))
			error = -28;

		// MaxPINchange
		if ((error == 0)
				&& (((pinConfig[28] & 0xff) > 255) | ((pinConfig[28] & 0xff) < 0)))
			error = -29;

		// PINExpiration
		if ((error == 0)
				&& ((((pinConfig[29] & 0xf) & 0xff) > 255) | (((pinConfig[29] & 0xf) & 0xff) < 0)))
			error = -30;

		// PINexpiredCode
		if ((error == 0)
				&& (((((pinConfig[29] & 0xf0) >> 4) & 0xff) > 255) | ((((pinConfig[29] & 0xf0) >> 4) & 0xff) < 0)))
			error = -33;

		// Byte 30 may only be 0 or 1.
		if ((error == 0)
				&& ((pinConfig[30] & 0xff) != 0)
				&& ((pinConfig[30] & 0xff) != 1))
			error = -31;

		// The checks stop at the first failure: byte 23 must be 0, 1, 2 or 15; bytes 24, 26 and 27
		// at most 15; byte 25 0 to 2. Each failure has its own code and is thrown before the DV is
		// copied.
		if (error < 0)
			throw new VDS_PINException(error);

		// vdsDV may hold at most 56 bytes, since setDV copies it into the fixed dvData buffer.
		setDV(vdsDV);

		if (error < 0)
			throw new VDS_PINException(error);
	}

	public void setPINValue(String value) throws VDS_PINException {
		int error = 0;
		if (((value == null) || ("".compareTo(value) == 0))
				&& (pinConfig[23] == 15)) {
			// With byte 23 equal to 15, an empty PIN defaults to the odd bytes 5 to 15 written as
			// unpadded hex, one or two chars each.
			value = Integer.toHexString(pinConfig[5] & 0xff)
					+ Integer
							.toHexString(pinConfig[7] & 0xff)
					+ Integer
							.toHexString(pinConfig[9] & 0xff)
					+ Integer
							.toHexString(pinConfig[11] & 0xff)
					+ Integer
							.toHexString(pinConfig[13] & 0xff)
					+ Integer
							.toHexString(pinConfig[15] & 0xff);
		}

		if ((value != null ? value.length() : 0) < pinConfig[24])
			error = -114;

		// The PIN string is stored before the -114 length error is thrown, so getPIN returns even
		// a rejected value.
		pin = value;

		if (error < 0)
			throw new VDS_PINException(error);

		pinBytes = VDS_Utils.DigitsToBytesLngIn0(value);
	}

	public VDS_ApplicationError validPIN(byte vdsPINValue[]) {
		int error = 0, nbTriesLeft = -1;

		// The first byte of pinBytes is compared with the minimum length from byte 24, which gives
		// -32 before DP4Java is called.
		if (pinBytes[0] < (pinConfig[24] & 0xff))
			return new VDS_ApplicationError(-32);

		if (!dp4Api.vdsPINManagement(pinConfig, dvData, pinBytes,
				vdsPINValue)) {
			error = -101;

			// After a failed check, dvData[1] selects the outcome: 1 and 3 report tries left from
			// byte 54 (plus byte 55 for 3), 2 changes the code to -105, and other values keep -1
			// tries.
			switch (dvData[1]) {
			case 1:
				nbTriesLeft = dvData[54];
				break;

			case 2:
				error = -105;
				nbTriesLeft = dvData[54];
				break;
			case 3:
				nbTriesLeft = dvData[54];
				nbTriesLeft += dvData[55];
				break;

			default:
				break;
			}
		}
		return new VDS_ApplicationError(error, nbTriesLeft);
	}

	/**
	 * Returns -102 unless the new PIN is non-empty, differs from the old one and has non-constant
	 * steps between adjacent chars.
	 */
	public static int weakPINControlEx(String sOldPIN, String sNewPIN) {
		int nRes = -102;

		if (sNewPIN != null && "".compareTo(sNewPIN) != 0) {
			int lenNewPin = sNewPIN.length();

			if (sOldPIN == null || sOldPIN.length() != lenNewPin
					|| sOldPIN.compareTo(sNewPIN) != 0) {
				boolean bDec = VDS_Utils.isDec(sNewPIN);

				byte[] bytes = sNewPIN.getBytes();
				int[] k = new int[lenNewPin - 1];
				for (int j = 0; j < lenNewPin - 1; j++) {
					k[j] = bytes[j] - bytes[j + 1];
					if (bDec) {
						// For digit-only PINs, steps wrap into -4..5, so "9012" (9-0=9 becomes -1,
						// then -1, -1) counts as constant, just like "1234".
						if (k[j] > 5)
							k[j] -= 10;
						else if (k[j] <= -5)
							k[j] += 10;
					}
				}

				// PINs of one or two chars never reach this loop body and so always get -102;
				// "1235" (steps -1, -1, -2) returns 0.
				for (int j = 1; j < lenNewPin - 1; j++)
					if (k[j] != k[j - 1])
						nRes = 0; // PIN value compliant with weak PIN control
			}
		}
		return nRes;
	}

	public int weakPINControl(String sOldPIN, String sNewPIN) {
		return weakPINControlEx(sOldPIN, sNewPIN);
	}

	public int setNewPIN(String strOldPin, String strNewPin, byte newPINConfig[]) {
		return setNewPIN(VDS_Utils.DigitsToBytesLngIn0(strOldPin),
				VDS_Utils.DigitsToBytesLngIn0(strNewPin), newPINConfig);
	}

	public int setNewPIN(byte oldVDSPin[], byte newVDSPin[],
			byte newPINConfig[]) {
		// Only pinBytes changes on success; pin and pinConfig keep their earlier values.
		int ret = dp4Api.vdsSetNewPIN(pinConfig,
				dvData, oldVDSPin, newVDSPin, newPINConfig);
		if (ret == 0) {
			pinBytes = newVDSPin;
		}
		return ret;
	}

	public byte[] getDV() {
		// Returns the internal buffer itself, which validPIN and setNewPIN pass on to DP4Java.
		return dvData;
	}

	public void setDV(byte[] value) {
		System.arraycopy(value, 0, dvData, 0, value.length);
	}

	public String getPIN() {
		return pin;
	}
}
