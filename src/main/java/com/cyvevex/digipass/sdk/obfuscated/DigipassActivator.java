/*
 * Activates a device record in one of two ways: from a hex static vector, or from an activation
 * code that carries the record header and serial digits in front of the code proper. Both public
 * entry points check formats and then hand decoded bytes to the private activate. That method
 * loads a per-call record through loadActivator and derives an initial key in prepareKeyMaterial.
 * It then checks the code, PIN and checksums, can unmask them with a hash of nonce and password,
 * and verifies the activation key through deriveActivationKey and checkActivationKey. It raises
 * event counters, stores the encrypted key in the runtime state and serializes the record. The
 * same record type also backs property reads, application toggling, check digits, device
 * identifiers and secure channel parsing, and every activation path ends by calling wipeSecrets on
 * the loaded record.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import bc.org.bouncycastle.crypto.params.DESParameters;

import com.cyvevex.digipass.sdk.DigipassSDKConstants;
import com.cyvevex.digipass.sdk.models.CodecException;
import com.cyvevex.digipass.sdk.models.DigipassRecord;
import com.cyvevex.digipass.sdk.models.DigipassRecordSource;
import com.cyvevex.digipass.sdk.models.HeaderSection;
import com.cyvevex.digipass.sdk.models.KeySlot;
import com.cyvevex.digipass.sdk.models.MessageCodec;
import com.cyvevex.digipass.sdk.models.SecureChannelMessage;
import com.cyvevex.digipass.sdk.responses.ActivationResponse;
import com.cyvevex.digipass.sdk.responses.DigipassPropertiesResponse;
import com.cyvevex.digipass.sdk.responses.ManageApplicationResponse;
import com.cyvevex.digipass.sdk.responses.SecureChannelParseResponse;
import com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.ByteCodec;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelParseResponse;
import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessage;

/**
 * Core activation engine for a Digipass device: handles activation code parsing, key derivation,
 * device record loading, and application management.
 */
public final class DigipassActivator
    implements DigipassSDKConstants, DigipassRecordSource {

	/** Static device configuration. */
	public HeaderSection deviceInfo = new HeaderSection();

	/** Runtime state: counters, status and keys. */
	public DigipassRecord runtimeState = new DigipassRecord();

	/** Indexed application slots. */
	private KeySlot[] applications = new KeySlot[8];

	/** Crypto application numbered 100. */
	public KeySlot masterApplication = new KeySlot();

	/** Number of applications in use. */
	public int applicationCount;

	/**
	 * Activates a Digipass from its static vector given in hexadecimal.
	 *
	 * @return a {@link ActivationResponse}
	 */
	public static ActivationResponse activate(String staticVectorHex, String serial, String activationCode,
	                                          String pin, String password, byte[] rawKey, int keyIndex,
	                                          byte[] keyMaterial, boolean useRawKey, boolean dpPlus,
	                                          String purpose, byte[] dynamicVector) {
		// Upper-casing comes before any check, so the length checks and the record's serial both
		// see the uppercase form; a null serial stays null and is reported later as -4009.
		String deviceSerial = serial != null ? serial.toUpperCase() : null;
		ActivationResponse response;
		try {
			// validateLength runs before the vector checks; anything thrown here is turned into a
			// response by the catch blocks below, with CodecException keeping its own code and
			// other exceptions giving -4999.
			OtpCore.validateLength(rawKey, keyIndex);
			// -4005 is the code left in place when one of the dynamic vector length checks breaks
			// out of the block, since those breaks do not assign a code.
			int errorCode = -4005;
			validation:
			{
				if (staticVectorHex == null) {
					errorCode = -4001;
				} else if (staticVectorHex.length() > 4) {
					// The fourth hex character picks the format: a value of 7 or less after
					// subtracting '0' means the fixed layout, with a 112-character vector (56
					// bytes) and a 56-byte dynamic vector. For example, "0007..." takes this
					// branch and "0008..." takes the extended one.
					if ((byte) (staticVectorHex.charAt(3) - '0') <= 7) {
						if (staticVectorHex.length() != 112) {
							errorCode = -4002;
							break validation;
						}
						if (dynamicVector != null && dynamicVector.length != 56) {
							break validation;
						}
					} else {
						// The extended layout accepts 182 to 1916 hex characters, which is 91 to
						// 958 bytes, and a dynamic vector of 80 to 306 bytes.
						if (staticVectorHex.length() < 182 || staticVectorHex.length() > 1916) {
							errorCode = -4002;
							break validation;
						}
						if (dynamicVector != null && (dynamicVector.length < 80 || dynamicVector.length > 306)) {
							break validation;
						}
					}
					// Checks run in a fixed order, so only the first failure is reported; a null
					// or empty password counts as length 0, and only passwords longer than 512
					// characters are rejected.
					if (!UtilitiesSDK.isHexaDecimal(staticVectorHex)) {
						errorCode = -4003;
					} else if (deviceSerial == null) {
						errorCode = -4009;
					} else if (deviceSerial.length() != 10 && deviceSerial.length() != 7) {
						errorCode = -4010;
					} else if (activationCode == null) {
						errorCode = -4011;
					} else if ((UtilitiesSDK.isNullOrEmpty(password) ? 0 : password.length()) > 512) {
						errorCode = -4022;
					} else {
						errorCode = 0;
					}
				} else {
					errorCode = -4002;
				}
			}
			BytesResult decoded;
			// Hex decoding only happens after every check has passed, so a malformed vector never
			// reaches hexaToBytes.
			if (errorCode != 0) {
				decoded = new BytesResult(errorCode);
			} else {
				decoded = new BytesResult(0, UtilitiesSDK.hexaToBytes(staticVectorHex));
			}
			if (decoded.code != 0) {
				return errorResponse(decoded.code);
			}
			// The nonce is passed as null, so on this path only the password can feed the
			// user-data key derivation.
			response = activate(deviceSerial, activationCode, pin, password, null, rawKey, keyIndex, keyMaterial,
					useRawKey, dpPlus, purpose, decoded.bytes, dynamicVector);
		} catch (CodecException e) {
			response = errorResponse(e.getErrorCode());
		} catch (Exception e) {
			response = exceptionResponse(e);
		}
		return response;
	}

	private static ActivationResponse activate(String serial, String activationCode, String pin, String password,
	                                          String nonce, byte[] rawKey, int keyIndex, byte[] keyMaterial,
	                                          boolean useRawKey, boolean dpPlus, String purpose,
	                                          byte[] staticVector, byte[] dynamicVector) throws CodecException {
		// code starts as the raw activation code and is later stripped of its checksum and
		// converted to hex. The inputs are validated, unmasked and verified in that order, and
		// each failure wipes the record and the initial key before returning.
		String code = activationCode;
		// A CodecException from parsing is not caught here; it reaches the catch block of the
		// public caller.
		DigipassActivator activator = loadActivator(staticVector, dynamicVector, serial);
		// Multi-device records are refused with -4078 before any key material is derived.
		if (activator.deviceInfo.multiDeviceEnabled) {
			activator.wipeSecrets();
			return errorResponse(-4078);
		}
		// Derive the initial key from the given key material or the key data
		OtpCore.CodeResult keyResult = prepareKeyMaterial(activator, rawKey, keyIndex, keyMaterial, useRawKey, purpose);
		if (keyResult.getReturnCode() != 0) {
			activator.wipeSecrets();
			return errorResponse(keyResult.getReturnCode());
		}
		// initialKey belongs to this method from here on and is reset on every return path below.
		byte[] initialKey = keyResult.payload;
		// hasUserData is true when either the password or the nonce is non-empty. It changes which
		// PIN error is reported and whether a short counter string is tolerated for old versions.
		boolean hasUserData = !(UtilitiesSDK.isNullOrEmpty(password) && UtilitiesSDK.isNullOrEmpty(nonce));
		HeaderSection header = activator.deviceInfo;
		// The expected code length is 20 decimal or 16 hex characters, doubled under high security
		// (the DP+ flag when dpPlus is set) and plus one for a checksum. For example, decimal with
		// high security and checksum gives 20*2+1 = 41, and hex without either gives 16.
		int expectedLength = ((!header.activationCodeHexa ? 20 : 16)
				* ((dpPlus ? header.dpPlusHighSecurity : header.highSecurity) ? 2 : 1))
				+ (header.useChecksum ? 1 : 0);
		int errorCode;
		if (activationCode.length() != expectedLength) {
			errorCode = -4012;
		} else if (header.activationCodeHexa
				? !UtilitiesSDK.isHexaDecimal(activationCode)
				: !UtilitiesSDK.isDecimal(activationCode)) {
			errorCode = -4013;
		} else if (header.useChecksum && !checkLastCharChecksum(
				(serial.length() == 10 ? serial.substring(3) : serial) + activationCode, header.activationCodeHexa)) {
			errorCode = -4023;
		} else if (!UtilitiesSDK.isNullOrEmpty(pin)) {
			if (header.activationCodeHexa ? !UtilitiesSDK.isHexaDecimal(pin) : !UtilitiesSDK.isDecimal(pin)) {
				errorCode = hasUserData ? -4021 : -4015;
			} else if (header.version >= 8 || !hasUserData) {
				boolean hexaMode = header.activationCodeHexa;
				String escapedPin;
				// For versions up to 7 a decimal PIN is first converted with toEightDigitGroups,
				// and its check digit is then verified in hexadecimal mode.
				if (header.version <= 7 && !hexaMode) {
					escapedPin = ByteCodec.toEightDigitGroups(pin);
					hexaMode = true;
				} else {
					escapedPin = pin;
				}
				errorCode = checkLastCharChecksum(escapedPin, hexaMode) ? 0 : -4016;
			} else {
				errorCode = 0;
			}
		} else {
			errorCode = 0;
		}
		// Any format error wipes the record's secrets and the initial key before the error
		// response is built.
		if (errorCode != 0) {
			activator.wipeSecrets();
			UtilitiesSDK.resetBytesArray(initialKey);
			return errorResponse(errorCode);
		}
		// Dropping the trailing checksum character leaves only the payload, for example 41
		// characters become 40.
		if (header.useChecksum) {
			code = activationCode.substring(0, activationCode.length() - 1);
		}
		String pinDigits;
		// From version 8 the PIN's last character is its check digit and is dropped here; for
		// older versions the drop happens after conversion, below.
		if (!UtilitiesSDK.isNullOrEmpty(pin) && header.version >= 8) {
			pinDigits = pin.substring(0, pin.length() - 1);
		} else {
			pinDigits = pin;
		}
		// Decimal codes and PINs are converted with toEightDigitGroups so that every later step
		// works on hex strings.
		if (!header.activationCodeHexa) {
			code = ByteCodec.toEightDigitGroups(code);
			if (!UtilitiesSDK.isNullOrEmpty(pinDigits)) {
				pinDigits = ByteCodec.toEightDigitGroups(pinDigits);
			}
		}
		// For versions up to 7 the last character of the converted PIN is removed, which mirrors
		// the earlier strip done for version 8 and above.
		String str = !UtilitiesSDK.isNullOrEmpty(pinDigits) && header.version <= 7
				? pinDigits.substring(0, pinDigits.length() - 1)
				: pinDigits;
		// The pair holds the masked key string and the PIN-derived string, which is handled from
		// here on as counter data; both references are cleared before returning.
		KeyPair2 keyPair = new KeyPair2(code, str);
		String hexaKey = keyPair.first;
		String counters = keyPair.second;

		// The user data (nonce followed by password) derives the key that unmasks the codes
		ActivationKeyResult activationKeyResult;
		derivation:
		{
			// Unmasking runs only when password plus nonce is non-empty; otherwise the key and
			// counter strings go through unchanged.
			if ((UtilitiesSDK.isNullOrEmpty(password) ? 0 : password.length())
					+ (UtilitiesSDK.isNullOrEmpty(nonce) ? 0 : nonce.length()) != 0) {
				String hdata = UtilitiesSDK.isNullOrEmpty(nonce) ? "" : nonce;
				String ldata = UtilitiesSDK.isNullOrEmpty(password) ? "" : password;
				// Hash type 2 is applied to nonce followed by password, using the platform default
				// charset. Its first 16 bytes become the unmasking key, and the full hash is reset
				// at once.
				byte[] hc = UtilitiesSDK.hash((byte) 2, (hdata + ldata).getBytes()).getOutputData();
				byte[] hsh = new byte[16];
				System.arraycopy(hc, 0, hsh, 0, 16);
				UtilitiesSDK.resetBytesArray(hc);
				// Versions up to 7 decrypt the master key itself, then one 16-character key
				// segment, or two under high security. Later versions decrypt the whole key string
				// in one call with mode 2.
				if (header.version <= 7) {
					byte[] xk = UtilitiesSDK.decrypt((byte) 2, (byte) 1, hsh, null, header.masterKey).getOutputData();
					// The decrypted master key overwrites header.masterKey in place, so the
					// deriveActivationKey calls below use the unmasked key.
					System.arraycopy(xk, 0, header.masterKey, 0, xk.length);
					UtilitiesSDK.resetBytesArray(xk);
					String subKey1 = decryptSegment(hexaKey, hsh, (byte) 1, 0, 16);
					hexaKey = (dpPlus ? header.dpPlusHighSecurity : header.highSecurity)
							? subKey1 + decryptSegment(hexaKey, hsh, (byte) 1, 16, 16) : subKey1;
				} else {
					hexaKey = decryptSegment(hexaKey, hsh, (byte) 2, 0, hexaKey.length());
				}

				// The counter string is unmasked with the same hash key; a failure here ends
				// derivation with the code carried by DecodeResult, which is -4020 by default.
				DecodeResult descr = decryptCodeSuffix(activator, counters, hsh, dpPlus);
				UtilitiesSDK.resetBytesArray(hsh);
				if (descr.code != 0) {
					UtilitiesSDK.resetBytesArray(hsh);
					activationKeyResult = new ActivationKeyResult(descr.code);
					break derivation;
				}
				counters = descr.text;
				UtilitiesSDK.resetBytesArray(hsh);
				descr.text = null;
			}
			activationKeyResult = new ActivationKeyResult(0, hexaKey, counters);
		}
		// A failed derivation goes through the same wipe as a format error, and the pair
		// references are also dropped.
		if (activationKeyResult.code != 0) {
			activator.wipeSecrets();
			UtilitiesSDK.resetBytesArray(initialKey);
			keyPair.first = null;
			keyPair.second = null;
			return errorResponse(activationKeyResult.code);
		}

		// Check the activation key
		boolean derivedPassword = !UtilitiesSDK.isNullOrEmpty(rawKey);
		hexaKey = activationKeyResult.key;
		String counterData = activationKeyResult.counter;

		// Only the first 8 bytes of the unmasked key are decrypted with the master key and a
		// serial-based IV, and checkActivationKey then tests them.
		byte[] k = UtilitiesSDK.hexaToBytes(hexaKey);
		byte[] k64 = new byte[8];
		System.arraycopy(k, 0, k64, 0, 8);
		byte[] decryptedKey = deriveActivationKey(activator, k64, false);

		// A null result means the key was accepted and the status type was set; a non-null result
		// is the final response.
		ActivationResponse response = checkActivationKey(decryptedKey, activator);
		if (response != null) {
			UtilitiesSDK.resetBytesArray(k);
			UtilitiesSDK.resetBytesArray(k64);
			UtilitiesSDK.resetBytesArray(decryptedKey);
		} else {
			// fullCode is 16 bytes: the first decryptedKey.length bytes hold the first key part,
			// and the rest stays zero unless a second part is appended below.
			byte[] fullCode = new byte[16];
			System.arraycopy(decryptedKey, 0, fullCode, 0, decryptedKey.length);
			// A second key part is derived only when some application slot is locked and the
			// status type is 1.
			if (activator.hasFlaggedApplication() && activator.runtimeState.type == 1) {
				boolean hsecurity = dpPlus ? header.dpPlusHighSecurity : header.highSecurity;
				// Without high security the second part comes from encrypting the same first 8
				// bytes; with high security it comes from decrypting bytes 8 to 15 of the key.
				boolean currentForce64bits = !hsecurity;
				byte[] key128 = new byte[8];
				if (!currentForce64bits) {
					System.arraycopy(k, 8, key128, 0, 8);
				}
				byte[] appKey128 = deriveActivationKey(activator, currentForce64bits ? k64 : key128,
						currentForce64bits);
				// The second part goes through the same parity check, which can also change the
				// status type or decrement the reactivation counter.
				response = checkActivationKey(appKey128, activator);
				if (response != null) {
					UtilitiesSDK.resetBytesArray(k);
					UtilitiesSDK.resetBytesArray(k64);
					UtilitiesSDK.resetBytesArray(decryptedKey);
					UtilitiesSDK.resetBytesArray(fullCode);
					UtilitiesSDK.resetBytesArray(key128);
					UtilitiesSDK.resetBytesArray(appKey128);
				} else {
					System.arraycopy(appKey128, 0, fullCode, decryptedKey.length, appKey128.length);
					UtilitiesSDK.resetBytesArray(key128);
					UtilitiesSDK.resetBytesArray(appKey128);
				}
			}
			if (response == null) {
				// Counters are applied only after both key checks pass, so a rejected key leaves
				// the event counters untouched.
				errorCode = updateEventCounters(counterData, activator, hasUserData, dpPlus);

				if (errorCode != 0) {
					UtilitiesSDK.resetBytesArray(k);
					UtilitiesSDK.resetBytesArray(k64);
					UtilitiesSDK.resetBytesArray(decryptedKey);
					UtilitiesSDK.resetBytesArray(fullCode);
					response = errorResponse(errorCode);
				} else {
					// Complete the activation
					byte[] encryptionKey = UtilitiesSDK.encrypt((byte) 3, (byte) 2, initialKey, null, fullCode)
							.getOutputData();
					DigipassRecord record2 = activator.runtimeState;
					System.arraycopy(encryptionKey, 0, dpPlus ? record2.encryptionKey : record2.dynamicVector,
							0, 16);
					// Both fatal counters are reset to their configured maxima: mode takes
					// passwordFatal and flags takes reactivationFatal, which later parity failures
					// decrement.
					activator.runtimeState.mode = activator.deviceInfo.passwordFatal;
					activator.runtimeState.flags = activator.deviceInfo.reactivationFatal;
					activator.runtimeState.enabled = derivedPassword;
					// Serialization happens before wipeSecrets runs at the end, so the response
					// keeps the serialized state while the in-memory arrays are zeroed afterwards.
					response = buildResponse(0, activator, 0);
					UtilitiesSDK.resetBytesArray(k);
					UtilitiesSDK.resetBytesArray(k64);
					UtilitiesSDK.resetBytesArray(decryptedKey);
					UtilitiesSDK.resetBytesArray(fullCode);
				}
			}
		}
		// The static vector is attached to successful responses only.
		if (response.getReturnCode() == 0)
			response.setStaticVector(staticVector);
		// This cleanup is shared by every path that got past derivation, whether it succeeded or
		// failed.
		activator.wipeSecrets();
		UtilitiesSDK.resetBytesArray(initialKey);
		keyPair.first = null;
		keyPair.second = null;
		activationKeyResult.key = null;
		activationKeyResult.counter = null;
		return response;
	}

	static DigipassActivator loadActivator(byte[] staticVector, byte[] dVector, String serial)
			throws CodecException {
		DigipassActivator token;
		// Without a dynamic vector the record is built from the static vector alone, and its
		// storage, creation and PIN version markers are set fresh; with one, both vectors are
		// parsed.
		if (dVector == null) {
			token = MessageCodec.parseRecord(staticVector);
			token.runtimeState.status = 7; // storage version
			token.runtimeState.length = (byte) ((token.deviceInfo.version <= 7) ? 0 : 7); // creation version
			token.runtimeState.version = 7; // pin version
		} else {
			token = MessageCodec.parse(staticVector, dVector);
		}
		// A 10-character serial replaces the stored one. A 7-character serial gets the record's
		// first 3 characters as a prefix, so "ABC0000000" plus "1234567" gives "ABC1234567".
		// serial must be non-null here.
		if (serial.length() == 10) {
			token.deviceInfo.serialNumber = serial;
		} else { // a short serial keeps the record's 3-character prefix
			token.deviceInfo.serialNumber =
					token.deviceInfo.serialNumber.substring(0, 3) + serial;
		}
		return token;
	}

	/**
	 * Prepares the key material used for the activation.
	 *
	 * @param token the Digipass record
	 * @param rawKey the key data used when no key material is given
	 * @param keyIndex the value checked and used together with the key data
	 * @param keyMaterial the 16-byte key used when {@code useRawKey} is set
	 * @param useRawKey whether the key material is used directly
	 * @param purpose the value passed to the key computation
	 * @return the result with status code and initial key
	 */
	static OtpCore.CodeResult prepareKeyMaterial(DigipassActivator token, byte[] rawKey, int keyIndex,
	                                            byte[] keyMaterial, boolean useRawKey, String purpose) {
		byte[] initialKey;
		// Direct key material must be exactly 16 bytes: null gives -4007 and any other length
		// gives -4008.
		if (useRawKey) {
			int returnCode = checkKeyLength(keyMaterial);
			if (returnCode != 0)
				return new OtpCore.CodeResult(returnCode, null);

			// The first 16 bytes go into a new array, so the initial key that callers later reset
			// is separate from keyMaterial; the material itself is handed to OtpCore.updateState.
			initialKey = new byte[16];
			System.arraycopy(keyMaterial, 0, initialKey, 0, 16);
			OtpCore.updateState(token, null, 0, null, 0, keyMaterial, null);
		} else {
			// Any non-zero code from computeResult is returned as is, and its payload is used as
			// the initial key only on success.
			OtpCore.CodeResult codeResult = OtpCore.computeResult(rawKey, keyIndex, token, purpose);
			if (codeResult.getReturnCode() != 0)
				return codeResult;
			initialKey = codeResult.payload;
		}
		return new OtpCore.CodeResult(0, initialKey);
	}

	/**
	 * Checks whether any application is flagged.
	 *
	 * @return <i>true</i> if at least one application is flagged, <i>false</i> otherwise.
	 */
	private boolean hasFlaggedApplication() {
		// Only the first applicationCount slots are scanned, and each of them must be non-null.
		for (int i = 0; i < applicationCount; i++) {
			if (applications[i].locked) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if last character is correct.
	 *
	 * @param s the characters followed by their check digit
	 * @param isHexa <i>true</i> if the characters are in hexadecimal format, <i>false</i>
	 *        otherwise.
	 * @return <i>true</i> if checksum is correct
	 */
	private static boolean checkLastCharChecksum(String s, boolean isHexa) {
		// The last character is split off and compared to the check digit of the rest, computed
		// modulo 10 for decimal and 16 for hex. The string must be non-empty, and a -1 result from
		// computeCheckDigit never matches a digit or letter.
		char checksum = s.charAt(s.length() - 1);
		s = s.substring(0, s.length() - 1);
		return (checksum == (char) computeCheckDigit(s.getBytes(), s.length(), !isHexa));
	}

	/**
	 * Decrypts a segment of the code with the given key.
	 *
	 * @param v the hexadecimal string containing the segment
	 * @param key the key to use for decryption
	 * @param dsAction the cipher mode passed to the decryption
	 * @param offset the offset in the String to use
	 * @param length the number of characters to decrypt
	 * @return the decrypted segment in hexa
	 */
	private static String decryptSegment(String v, byte[] key, byte dsAction, int offset, int length) {

		// offset and length count hex characters, so offset 16 and length 16 select the second 8
		// bytes; the intermediate byte arrays are reset after hex encoding.
		byte[] b = UtilitiesSDK.hexaToBytes(v.substring(offset, length + offset));

		byte[] decryted = UtilitiesSDK.decrypt((byte) 2, dsAction, key, null, b).getOutputData();

		String result = UtilitiesSDK.bytesToHexa(decryted);

		UtilitiesSDK.resetBytesArray(b);
		UtilitiesSDK.resetBytesArray(decryted);
		return result;
	}

	/**
	 * Decrypts the part of the code that follows its length digits.
	 *
	 * @param record the current Digipass
	 * @param s the string to be decoded: one length digit per part, then the encrypted parts
	 * @param key the key to use for decryption
	 * @param dp6plus <i>true</i> if a single length digit is used
	 * @return the length digits followed by the decrypted parts
	 */
	private static DecodeResult decryptCodeSuffix(DigipassActivator record, String s, byte[] key, boolean dp6plus) {
		// A null or empty input returns success with a null text, which later makes
		// updateEventCounters skip the counter update.
		String result = null;
		if (!UtilitiesSDK.isNullOrEmpty(s)) {
			// The number of leading length digits is 1 for DP+, otherwise the count of active,
			// non-DP+, event-based application slots.
			byte sizeCodeLength = 0;
			if (dp6plus) {
				sizeCodeLength = 1;
			} else {
				for (int i = 0; i < record.applicationCount; i++) {
					if (record.applications[i].active
							&& !record.applications[i].dpPlus
							&& record.applications[i].config.eventBased) {
						sizeCodeLength++;
					}
				}
			}

			// Input shorter than its length digits fails with the default code -4020.
			if (s.length() < sizeCodeLength) {
				return new DecodeResult();
			}

			String lengthsVector = s.substring(0, sizeCodeLength);
			String encrypted = s.substring(sizeCodeLength);

			// Odd-length hex gets a '0' appended before decoding, and one character is trimmed
			// after decryption so the output keeps the input length.
			boolean oddLen = encrypted.length() % 2 != 0;
			byte[] b = UtilitiesSDK.hexaToBytes(oddLen ? encrypted + "0" : encrypted);

			// Versions up to 7 accept only exactly 32 bytes, which is 64 hex characters, and
			// decrypt with mode 2; later versions use mode 3 with no length limit.
			if ((record.deviceInfo.version <= 7) && (b.length != 32)) {
				UtilitiesSDK.resetBytesArray(b);
				return new DecodeResult();
			}
			byte[] pDecryptedPassword = UtilitiesSDK.decrypt((byte) 2,
					record.deviceInfo.version <= 7 ? (byte) 2 : (byte) 3, key, null, b).getOutputData();

			String decryptedPassword = UtilitiesSDK.bytesToHexa(pDecryptedPassword);

			if (oddLen) {
				decryptedPassword = decryptedPassword.substring(0, decryptedPassword.length() - 1);
			}

			StringBuffer sbPassword = new StringBuffer(lengthsVector);

			int nPasswordStart = 0;
			int nPasswordEnd;
			// Each length digit is a hex count of characters, and parts are taken one after
			// another. Lengths "35" take characters 0 to 2 and then 3 to 7, giving "35" followed
			// by those eight characters.
			for (int i = 0; i < sizeCodeLength; i++) {
				nPasswordEnd = Integer.parseInt(lengthsVector.charAt(i) + "", 16) + nPasswordStart;
				// If a length runs past the decrypted text, versions up to 7 return the original
				// input unchanged as success, while later versions fail with -4020.
				if (nPasswordEnd > decryptedPassword.length()) {
					UtilitiesSDK.resetBytesArray(b);
					UtilitiesSDK.resetBytesArray(pDecryptedPassword);
					if (record.deviceInfo.version <= 7) {
						return new DecodeResult(0, s);
					}
					return new DecodeResult();
				}
				sbPassword.append(decryptedPassword.substring(nPasswordStart, nPasswordEnd));
				nPasswordStart = nPasswordEnd;
			}
			result = sbPassword.toString();
			UtilitiesSDK.resetBytesArray(b);
			UtilitiesSDK.resetBytesArray(pDecryptedPassword);
		}

		return new DecodeResult(0, result);
	}

	/**
	 * Encrypts or decrypts the given key with the master key, using an IV built from the serial
	 * number.
	 *
	 * @param record the current Digipass
	 * @param k the key part to process
	 * @param encrypt <i>true</i> if encryption needed
	 * @return the processed key
	 */
	private static byte[] deriveActivationKey(DigipassActivator record, byte[] k, boolean encrypt) {
		// The 8-byte IV is built from the serial: its first three bytes, three byte sums
		// (positions 3+4, 5+6, 7+8, wrapping as bytes), then bytes 8 and 9. The serial must be at
		// least 10 bytes long, which loadActivator ensures for a 7-character serial and a
		// 3-character prefix.
		byte[] ssn = record.deviceInfo.serialNumber.getBytes();
		byte[] hexaFlag = {ssn[0], ssn[1], ssn[2], (byte) (ssn[3] + ssn[4]), (byte) (ssn[5]
				+ ssn[6]), (byte) (ssn[7] + ssn[8]), ssn[8], ssn[9]};

		byte[] result;
		// For versions up to 7 the encrypted result is set to DES odd parity, so it passes the
		// parity test in checkActivationKey.
		if (encrypt) {
			result = UtilitiesSDK.encrypt((byte) 2,
					(byte) 2, record.deviceInfo.masterKey, hexaFlag, k).getOutputData();
			if (record.deviceInfo.version <= 7)
				DESParameters.setOddParity(result);
		} else {
			result = UtilitiesSDK.decrypt((byte) 2,
					(byte) 2, record.deviceInfo.masterKey, hexaFlag, k).getOutputData();
		}
		return result;
	}

	/**
	 * Verifies the activation key and updates the status.
	 *
	 * @param k the activation key
	 * @param record the current Digipass
	 * @return the error response if the key is rejected, null otherwise
	 */
	private static ActivationResponse checkActivationKey(byte[] k, DigipassActivator record) {
		// Only versions below 8 test the key; the parity is valid when setting odd parity on a
		// copy changes no byte.
		if (record.deviceInfo.version < 8) {
			byte[] parityKey = new byte[k.length];
			System.arraycopy(k, 0, parityKey, 0, k.length);

			DESParameters.setOddParity(parityKey);

			boolean parityValid = true;

			for (int i = 0; i < k.length; i++) {
				if (k[i] != parityKey[i]) {
					parityValid = false;
					break;
				}
			}
			UtilitiesSDK.resetBytesArray(parityKey);

			// On a parity failure: status type 0 or a zero reactivationFatal gives -4023. A
			// positive flags counter is decremented and -4023 is returned with the remaining
			// count, so 2 becomes 1. At zero, a zero penaltyReset wipes secrets and sets type 2
			// with -4024; otherwise type 3 is set and the key is accepted.
			if (!parityValid) {
				if (record.runtimeState.type == 0) {
					return errorResponse(-4023);
				}
				if (record.deviceInfo.reactivationFatal == 0) {
					return errorResponse(-4023);
				}
				if (record.runtimeState.flags > 0) {
					record.runtimeState.flags--;
					return buildResponse(-4023, record, record.runtimeState.flags);
				}
				if (record.deviceInfo.penaltyReset == 0) {
					record.wipeSecrets();
					record.runtimeState.type = 2;
					return buildResponse(-4024, record, 0);
				}
				record.runtimeState.type = 3;
				return null;
			}
		}

		// Accepted keys set type 1; isActive treats both 1 and 3 as active.
		record.runtimeState.type = 1;
		return null;
	}

	private static int updateEventCounters(String counters, DigipassActivator record, boolean hasUserData,
	                                       boolean dp6plus) {
		// A null or empty counter string is a success with no change.
		if (!UtilitiesSDK.isNullOrEmpty(counters)) {
			// ids collects the stored index of each matching slot, in slot order, so the n-th
			// length digit belongs to the n-th collected application; the array has room for 8.
			byte countDataLength = 0;
			byte[] ids = new byte[8];
			for (int i = 0; i < record.applicationCount; i++) {
				if (record.applications[i].active && record.applications[i].config.eventBased) {
					if ((!dp6plus || !record.applications[i].dpPlus) && (dp6plus || record.applications[i].dpPlus)) {
						// only applications of the requested kind are counted
						continue;
					}
					ids[countDataLength++] = record.applications[i].index;
				}
			}
			// Fewer characters than length digits gives -4014.
			if (counters.length() < countDataLength) {
				return -4014;
			}
			String lengthsVector = counters.substring(0, countDataLength);
			counters = counters.substring(countDataLength);
			int startCounter = 0;
			int endCounter = 0;
			// Length digits are hex and each segment is a hex counter. Lengths "24" with counters
			// "0A00FF" give 10 for the first application and 255 for the second.
			for (int i = 0; i < countDataLength; i++) {
				startCounter = endCounter;
				endCounter = Integer.parseInt(lengthsVector.charAt(i) + "", 16);
				endCounter += startCounter;
				// Overrunning the data is tolerated for versions up to 7 with user data: the
				// counters already applied stay, and the rest are skipped.
				if (endCounter > counters.length()) {
					if ((record.deviceInfo.version <= 7) && hasUserData) {
						return 0;
					} else {
						return -4014;
					}
				}
				String sEventUpdate = counters.substring(startCounter, endCounter);

				// the event counter is only raised, never lowered
				byte nAppNumber = ids[i];
				// findApplication must find each collected index, since its result is used without
				// a null check.
				long nProposedCounterValue = Long.parseLong(sEventUpdate, 16);
				if (nProposedCounterValue > (record.findApplication(nAppNumber).eventCounter)) {
					record.findApplication(nAppNumber).eventCounter = nProposedCounterValue;
				}
			}
		}
		return 0;
	}

	/**
	 * Activates a Digipass from an activation code that carries its static vector.
	 *
	 * @return a {@link ActivationResponse}
	 */
	public static ActivationResponse activateFromCode(String activationCode, String pin, String password,
	                                                  String nonce, byte[] rawKey, int keyIndex, byte[] keyMaterial,
	                                                  boolean useRawKey, boolean dpPlus, String purpose,
	                                                  byte[] dynamicVector) {
		// The activation code is split into header bytes, serial digits and the remaining code,
		// which take the places of the static vector, the serial and the activation code in the
		// private activate.
		ActivationResponse response;
		try {
			OtpCore.validateLength(rawKey, keyIndex);
			ParsedActivation decoded =
					parseActivationCode(activationCode, password, nonce, dynamicVector);
			if (decoded.validation != 0) {
				return errorResponse(decoded.validation);
			}

			response = activate(decoded.digits, decoded.tail, pin, password, nonce,
					rawKey, keyIndex, keyMaterial, useRawKey, dpPlus,
					purpose, decoded.headerBytes, dynamicVector);
		} catch (CodecException e) {
			response = errorResponse(e.getErrorCode());
		} catch (Exception e) {
			response = exceptionResponse(e);
		}
		return response;
	}

	private static ParsedActivation parseActivationCode(String activationCode, String password, String nonce,
	                                                    byte[] dynamicVector) {
		// Dynamic vector limits follow the same fourth-character rule as the hex vector path: 56
		// bytes for the fixed layout, 80 to 306 bytes otherwise.
		int errorCode = validateActivationCode(activationCode);
		int i = 0;

		if (errorCode == 0) {
			if ((byte) (activationCode.charAt(3) - '0') <= 7
					? dynamicVector != null && dynamicVector.length != 56
					: dynamicVector != null && (dynamicVector.length < 80 || dynamicVector.length > 306)) {
				errorCode = -4005;
			} else if ((UtilitiesSDK.isNullOrEmpty(password) ? 0 : password.length())
					+ (UtilitiesSDK.isNullOrEmpty(nonce) ? 0 : nonce.length()) > 512) {
				errorCode = -4022;
			} else {
				errorCode = 0;
			}
		}
		if (errorCode != 0) {
			return new ParsedActivation(errorCode);
		}

		try {
			byte[] headerBytes = extractHeaderBytes(activationCode);

			// The header's second byte selects the layout: values of 7 or less use 14 characters
			// after the header, with the serial digit at every odd position; larger values use 7
			// characters, all taken.
			boolean stdMode = headerBytes[1] <= 7;
			int skipAhead = stdMode ? 2 : 1;
			int charOffset = stdMode ? 1 : 0;
			int hexDl = headerBytes.length << 1;
			int hexExtraDl = skipAhead * 7;
			int secretStart = hexDl + hexExtraDl;
			if (activationCode.length() < secretStart)
				throw new CodecException(-4018);
			String secretData = activationCode.substring(hexDl, secretStart);

			// the serial digits are spread over the characters that follow the header
			StringBuffer token = new StringBuffer();
			// In the 14-character case "x1x2x3x4x5x6x7" yields "1234567", a 7-digit serial that
			// loadActivator then prefixes.
			for (; i < hexExtraDl; i += skipAhead) {
				token.append(secretData.charAt(i + charOffset));
			}
			String serialDigits = token.toString();

			// edSl is again 14 or 7 by the same rule, so the derived token is everything after
			// header and serial characters.
			int edSl = 7 * (headerBytes[1] > 7 ? 1 : 2);
			int derivedStart = (headerBytes.length << 1) + edSl;
			if (activationCode.length() < derivedStart)
				throw new CodecException(-4018);
			String derivedToken = activationCode.substring(derivedStart);

			return new ParsedActivation(errorCode, headerBytes, serialDigits, derivedToken);
		} catch (CodecException e) {
			return new ParsedActivation(e.getErrorCode());
		}
	}

	/**
	 * Converts an error code to a {@link ActivationResponse}.
	 *
	 * @param errorCode the error code to set.
	 * @return a {@link ActivationResponse}
	 */
	private static ActivationResponse errorResponse(int errorCode) {
		// The response carries only the code; the record state and attempt count are left unset.
		return new ActivationResponse(errorCode);
	}

	/**
	 * Converts an exception to a {@link ActivationResponse}.
	 *
	 * @param exception the exception to set.
	 * @return a {@link ActivationResponse}
	 */
	private static ActivationResponse exceptionResponse(Throwable exception) {
		// -4999 is the shared code for unexpected exceptions, and the exception travels in the
		// response.
		return new ActivationResponse(-4999, exception);
	}

	/**
	 * Builds a response from the Digipass information.
	 *
	 * @param errorCode error code to be included.
	 * @param activator the Digipass to include.
	 * @param numAttempts the remaining attempts to include.
	 * @return a {@link ActivationResponse}
	 */
	private static ActivationResponse buildResponse(int errorCode, DigipassActivator activator, int numAttempts) {
		// The serialized record includes the updated status type and counters, so rejected
		// attempts that decrement flags are also returned to the caller.
		return new ActivationResponse(
				errorCode,
				activator.runtimeState.type,
				MessageCodec.serialize(activator),
				numAttempts);
	}

	/**
	 * Wipe clean all secrets.
	 */
	public final void wipeSecrets() {
		// Arrays are zeroed in place through resetBytesArray, including the master key in
		// deviceInfo; the object can still be read but no longer holds its keys.
		UtilitiesSDK.resetBytesArray(runtimeState.staticVector);
		UtilitiesSDK.resetBytesArray(runtimeState.dynamicVector);
		UtilitiesSDK.resetBytesArray(runtimeState.initialVector);
		UtilitiesSDK.resetBytesArray(runtimeState.encryptionKey);
		UtilitiesSDK.resetBytesArray(deviceInfo.masterKey);
		UtilitiesSDK.resetBytesArray(runtimeState.password);
		UtilitiesSDK.resetBytesArray(runtimeState.serialNumber);
		UtilitiesSDK.resetBytesArray(runtimeState.salt);
		UtilitiesSDK.resetBytesArray(runtimeState.token);
	}

	public final boolean isActive() {
		// Type 3 counts as active; checkActivationKey sets it when the parity check failed and the
		// reactivation counter was exhausted, but penaltyReset is non-zero.
		return runtimeState.type == 1 || runtimeState.type == 3;
	}

	public final KeySlot findApplication(int applicationDefId) {
		// Id 100 always means the master application; other ids are matched against each slot's
		// stored index, not its array position, and null is returned when none matches.
		if (applicationDefId == 100)
			return masterApplication;
		for (int i = 0; i < applicationCount; i++) {
			if (applications[i].index == applicationDefId)
				return applications[i];
		}
		return null;
	}

	public final KeySlot[] getApplications() {
		// The field itself is returned, so callers share the 8-slot array; only the first
		// applicationCount entries are meaningful.
		return applications;
	}

	/**
	 * Enables or disables a Digipass application.
	 *
	 * @param staticVector the static vector.
	 * @param dVector the dynamic vector.
	 * @param applicationDefId the application number.
	 * @param enabled the new state.
	 * @return a {@link ManageApplicationResponse}
	 */
	public static ManageApplicationResponse setApplicationEnabled(byte[] staticVector, byte[] dVector,
	                                                              int applicationDefId, boolean enabled) {
		ManageApplicationResponse response;
		try {
			// Both vectors are required here, and a record that is not active gives -4031 along
			// with its unchanged serialization.
			DigipassActivator activator = MessageCodec.parse(staticVector, dVector);

			if (!activator.isActive()) {
				return new ManageApplicationResponse(
						-4031, MessageCodec.serialize(activator));
			}
			// Ids 1..applicationCount are accepted, but the lookup matches the stored index, so an
			// id with no matching index is rejected as well.
			if ((applicationDefId <= 0) || (applicationDefId > activator.applicationCount)
					|| (activator.findApplication(applicationDefId) == null)) {
				return new ManageApplicationResponse(
						-4032, MessageCodec.serialize(activator));
			}
			// The change lives only in the returned serialization; callers must store the new
			// vectors for it to last.
			activator.findApplication(applicationDefId).active = enabled;
			response = new ManageApplicationResponse(0, MessageCodec.serialize(activator));
		} catch (CodecException e) {
			response = new ManageApplicationResponse(e.getErrorCode());
		} catch (Exception e) {
			response = new ManageApplicationResponse(-4999, e);
		}
		return response;
	}

	/**
	 * Gets the Digipass properties.
	 *
	 * @param staticVector the static vector, or null to read the activation code.
	 * @param dVector the dynamic vector, or null.
	 * @param activationCode the activation code, used when both vectors are null.
	 * @return a {@link DigipassPropertiesResponse}
	 */
	public static DigipassPropertiesResponse getDeviceProperties(byte[] staticVector, byte[] dVector,
	                                                             String activationCode) {
		DigipassPropertiesResponse response;
		try {
			DigipassActivator activator;
			// The source is chosen by which inputs are null: the activation code header when both
			// vectors are null, the static vector alone when only the dynamic one is null,
			// otherwise both.
			if ((staticVector == null) && (dVector == null)) { // read from activation code
				int errorCode = validateActivationCode(activationCode);
				if (errorCode != 0) {
					throw new CodecException(errorCode);
				}
				// The header taken from an activation code is parsed like a static vector, so
				// runtime values come from parseRecord alone.
				activator = MessageCodec.parseRecord(extractHeaderBytes(activationCode));
			} else if (dVector == null) {
				activator = MessageCodec.parseRecord(staticVector);
			} else {
				activator = MessageCodec.parse(staticVector, dVector);
			}

			response = new DigipassPropertiesResponse(0);
			response.setVersion(activator.deviceInfo.version);
			response.setStatus(activator.runtimeState.type);
			response.setSerialNumber(activator.deviceInfo.serialNumber);
			response.setPasswordMandatory(activator.deviceInfo.passwordMandatory);
			response.setPasswordProtected(activator.runtimeState.enabled);
			response.setPasswordMinLength(activator.deviceInfo.passwordMinLength);
			response.setPasswordMaxLength(activator.deviceInfo.passwordMaxLength);
			response.setWeakPasswordControl(activator.deviceInfo.weakPasswordControl);
			response.setPasswordCheckLevel(activator.deviceInfo.passwordCheckLevel);
			// Reported as true when penaltyReset is zero, which is the case where
			// checkActivationKey wipes the record instead of setting type 3.
			response.setPenaltyResetAction(activator.deviceInfo.penaltyReset == 0);
			response.setPasswordFatal(activator.deviceInfo.passwordFatal);
			response.setPasswordFatalCounter(activator.runtimeState.mode);
			response.setReactivationFatal(activator.deviceInfo.reactivationFatal);
			response.setReactivationFatalCounter(activator.runtimeState.flags);
			// Offline capability is evaluated over the non-DP+ applications only.
			response.setTokenDerivationSupported(isOfflineCapable(activator, false));
			response.setHighSecurity(activator.deviceInfo.highSecurity);
			response.setDpPlusHighSecurity(activator.deviceInfo.dpPlusHighSecurity);
			response.setActivationCodeFormatHexa(activator.deviceInfo.activationCodeHexa);
			response.setUseChecksumForActivationCode(activator.deviceInfo.useChecksum);
			response.setUtcTime(System.currentTimeMillis() / 1000L);
			// The master key is copied into the response exactly as parsed, so it reflects any
			// unmasking done on this object.
			response.setMasterKey(activator.deviceInfo.masterKey);
			response.setIterationNumber(activator.deviceInfo.iterationNumber);
			response.setIterationPower(activator.deviceInfo.iterationPower);
			response.setUseSecretDerivation(activator.deviceInfo.useSecretDerivation);
			response.setStorageVersion(activator.runtimeState.status);
			response.setPinVersion(activator.runtimeState.version);
			response.setCreationVersion(activator.runtimeState.length);
			response.setTokenDerivationActivated(activator.runtimeState.locked);
			response.setPasswordDerivationActivated(activator.runtimeState.active);
			response.setMultiDeviceActivationEnabled(activator.deviceInfo.multiDeviceEnabled);
			response.setActivationCryptoApplication(toApplicationProperties(activator.masterApplication));
			response.setDeviceIdBitsNumber(activator.deviceInfo.deviceIdBitsNumber);
			response.setDeviceType(activator.runtimeState.option);
			response.setSequenceNumber(activator.runtimeState.retries);
			response.setPayloadKeyType(activator.runtimeState.usage);
			response.setSecureChannelEnabled(activator.runtimeState.valid);

			// The array has one entry per used slot, and the master application is reported
			// separately above.
			DigipassPropertiesResponse.Application[] applications =
					new DigipassPropertiesResponse.Application[activator.applicationCount];
			for (int i = 0; i < activator.applicationCount; i++) {
				applications[i] = toApplicationProperties(activator.applications[i]);
			}
			response.setApplications(applications);
		} catch (CodecException ex) {
			response = new DigipassPropertiesResponse(ex.getErrorCode());
		} catch (Exception ex) {
			response = new DigipassPropertiesResponse(-4999, ex);
		}
		return response;
	}

	private static DigipassPropertiesResponse.Application toApplicationProperties(KeySlot keySlot) {
		DigipassPropertiesResponse.Application application = new DigipassPropertiesResponse.Application();
		// A null slot yields an Application with only default values.
		if (keySlot != null) {
			application.setIndex(keySlot.index);
			application.setName(keySlot.name);
			application.setEnabled(keySlot.active);
			application.setDpPlus(keySlot.dpPlus);
			application.setResponseLength(keySlot.length);
			application.setHostCodeLength(keySlot.offset);
			application.setCheckDigit(keySlot.checkDigit);
			application.setDataFieldNumber(keySlot.mode);
			application.setDataFieldsMinLength(keySlot.startValues);
			application.setDataFieldsMaxLength(keySlot.maxValues);
			application.setEventCounter(keySlot.eventCounter);
			application.setLastTimeUsed(keySlot.timeCounter);
			application.setTimeBased(keySlot.config.timeBased);
			application.setEventBased(keySlot.config.eventBased);
			application.setOutputType(keySlot.option);
			application.setCodeword(keySlot.config.codeword);

			{
				// With timeStepShift set and a step above 7 the result is 15 << (step % 8), for
				// example 10 gives 60; otherwise it is 8 << step, for example 2 gives 32.
				long timeStep = keySlot.config.timeStep;
				application.setTimeStep((keySlot.config.timeStepShift) && (timeStep > 7L) ? (15 << (int) (timeStep % 8L)) : (8 << (int) timeStep));
			}

			// Only authentication types 1 to 4 set a mode string, and any other value leaves it
			// unset.
			switch (keySlot.authenticationType) {
				case 1:
					application.setAuthenticationMode(UtilitiesSDK.decodeString("3F99"));
					break;
				case 2:
					application.setAuthenticationMode(UtilitiesSDK.decodeString("2E84"));
					break;
				case 3:
					application.setAuthenticationMode(UtilitiesSDK.decodeString("3E91"));
					break;
				case 4:
					application.setAuthenticationMode(UtilitiesSDK.decodeString("209B"));
					break;
			}

			application.setScoreCapable(keySlot.config.scoreCapable);
		}

		return application;
	}

	/**
	 * Gets the message associated to the given error code.
	 *
	 * @param errorCode the error code.
	 * @return the associated message.
	 */
	public static String getErrorMessage(int errorCode) {

		// Each known code maps to an encoded string that is decoded on every call; codes not
		// listed fall back to the default message.
		switch (errorCode) {
			case -4999:
				return UtilitiesSDK.decodeString("38B8237B6B0A220C9751D7BF0EAB3769C0CF7E3593AD92CDDCFA1C745BA7331691D9A98E98849BE82BE16A89F7822F1E65B9D6453141EE195C9EF4");
			case -4059:
				return UtilitiesSDK.decodeString("39BE2D356D1325589B42C9F00AF47472CCDE2B2B85E382D1D1B4556615EE281B93CAB58A9C95");
			case 0:
				return UtilitiesSDK.decodeString("22A62D67650925439C03D6A51FF27275D0CA7E2B");
			case -4045:
				return UtilitiesSDK.decodeString("39BE2D3577183E5A975185A009F37B6FC08C602299AD89C0D7F3487D15EE355895D6A4808D939AAB3A");
			case -4044:
				return UtilitiesSDK.decodeString("22B82D356B1B6C589A4685B41DE57626C5C56E2B84FEC5D1D6B44F7C52E9661B93D6B38E968F8CE827F77F8DEB9F225168F1DE447050FB155D88");
			case -4087:
				return UtilitiesSDK.decodeString("39BE2D35740F235A9B47C0B45CFD7268C4D863678FEBC5D1D1F11C6554F4350F93CAA3CF88899AA66EEB6C9CF593351465EDDA523152FC504EDBE3FEB4B13E35467FF89EF0D8A35281835DB5");
			case -4086:
				return UtilitiesSDK.decodeString("39BE2D35740F235A9B47C0B45CFD7268C4D863678FEBC5D1D1F11C6554F4350F93CAA3CF88899AA66EEB6C9CF593351465EDDA523152FC504EDBE3FEB4B13E35467FF89EF0D8A3529E845CA002");
			case -4085:
				return UtilitiesSDK.decodeString("39BE2D35740F23589740D1B913FF3772DADC6E6789FEC5CBD6E01C6640F736178ECCA28B");
			case -4084:
				return UtilitiesSDK.decodeString("39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C775AE33F589AD7B5829E95DFA13DB96082E49934036EFACB");
			case -4083:
				return UtilitiesSDK.decodeString("39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C775AE33F5890DDA9888B89DFA13DB96082E49934036EFACB");
			case -4082:
				return UtilitiesSDK.decodeString("39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C775AE33F5895CBE7818A8D93E821EB2989EA863208");
			case -4081:
				return UtilitiesSDK.decodeString("39BE2D35771E235E9703D3B110E47226CED97833C0EF8085DBF1486250E22858CC98A6819BC1C8");
			case -4080:
				return UtilitiesSDK.decodeString("39BE2D35471125499C5785831FFE656383CA6E2694F897C099FD4F3551EE35199ED4A28B");
			case -4079:
				return UtilitiesSDK.decodeString("39BE2D3577182F59804685B314F07968C6C02B2E93AD81CCCAF55E7950E366119298B3879AC1BB8109D059ADD4A566026EEDCB5F7F54FC");
			case -4078:
				return UtilitiesSDK.decodeString("39BE2D35690820589B0EC1B50AF8746383CD683389FB84D1D0FB52355CF4661D92D9A5839A85DFA120B97D84E2D602384CD0EF774260AF034A8FE4E3A8BF23");
			case -4077:
				return UtilitiesSDK.decodeString("39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C7C46A728178898A38A9B889CA93AFC6DCCF399660563FC9F556441FD15418FB0CE8F9F19022745D8");
			case -4076:
				return UtilitiesSDK.decodeString("39BE2D3540340B65A262F6835CFD7E65C6C27822C0E49685D0FA5F7A47F5231B88");
			case -4075:
				return UtilitiesSDK.decodeString("39BE2D35690820589B0EC1B50AF8746383CD683389FB84D1D0FB52355CF4661C95CBA68D93849BE827F72998EF93663542DEF6665060DC505C9EE4FEAFB63721");
			case -4074:
				return UtilitiesSDK.decodeString("39BE2D3574112D58944CD7BD5CF07472CADA6A3389E28B85D2F145355CF4661192CEA6839685DFAA2BFA6899F49366187FB9DC577F5DE0040F99F5AAB0B93C3B0277FFDBE097AD158C855DA10225DF0BC24C4DED69FA0FE458E6");
			case -4073:
				return UtilitiesSDK.decodeString("39BE2D3577092D589B4085A619F26369D18C68288EF984CCD7F158355CE9660C94DDE79C9A828ABA2BB96A84E698281467B9D2536240EE174ADBF9F9E6B63F264673FACBE5DBEC0682CC47BA1325D911D44C5EF763EF0DF348EFFA13F2E60438CA5FE1E900823D");
			case -4072:
				return UtilitiesSDK.decodeString("39BE2D356E1C25409051C0B117B16472C2D87E34C0E49685D0FA4A7459EE22");
			case -4071:
				return UtilitiesSDK.decodeString("39BE2D3577142B429357D0A219B1786083D86322C0FE80C6CCE6593556EF271692DDABCF92848CBB2FFE6CCCEE85661865EFDE5A7857");
			case -4070:
				return UtilitiesSDK.decodeString("39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C614CF7235895CBE786918290BA3CFC6A98");
			case -4069:
				return UtilitiesSDK.decodeString("39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C7950E9210C9498AE9CDF8891AB21EB7B89E482");
			case -4068:
				return UtilitiesSDK.decodeString("39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C735AF52B198898AE9CDF8891AB21EB7B89E482");
			case -4067:
				return UtilitiesSDK.decodeString("39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C7C46A7280D90D4");
			case -4066:
				return UtilitiesSDK.decodeString("39BE2D3540340B65A262F6835CF86426CDC37F6790EC96D6CEFB4E7115F7341788DDA49B9A85");
			case -4065:
				return UtilitiesSDK.decodeString("39BE2D35601C384DD245CCB510F56426C2DE6E678EE29185DAFB52615CE0331789CB");
			case -4064:
				return UtilitiesSDK.decodeString("39BE2D3574112D58944CD7BD5CF77E68C4C9793792E48BD199FD4F355BE8325898DDA18691849B");
			case -4063:
				return UtilitiesSDK.decodeString("39BE2D35701227499C03C1B50EF86167D7C56429C0E49685D7FB483546F2360893CAB38A9B");
			case -4056:
				return UtilitiesSDK.decodeString("39BE2D356D133C598603C1B108F0376AC6C26C3388AD8CD699FD52765AF5341D9FCC");
			case -4055:
				return UtilitiesSDK.decodeString("39BE2D356D133C598603C1B108F0376FD08C65328CE1");
			case -4054:
				return UtilitiesSDK.decodeString("39BE2D356F18350C9E46CBB708F9376FD08C622983E297D7DCF748");
			case -4053:
				return UtilitiesSDK.decodeString("39BE2D356F18350C9B5085BE09FD7B");
			case -4052:
				return UtilitiesSDK.decodeString("39BE2D35670F355C864C85BD13F57226CADF2B2E8EFB84C9D0F0");
			case -4051:
				return UtilitiesSDK.decodeString("39BE2D35670F355C864C85BD19F27F67CDC5782AC0E49685D0FA4A7459EE22");
			case -4039:
				return UtilitiesSDK.decodeString("22B82D356B1B6C589A4685B41DE57626C5C56E2B84FEC5D1D6B44F7C52E9661499D6A09B97C196BB6EF0678FE884341468ED");
			case -4038:
				return UtilitiesSDK.decodeString("22B82D356B1B6C589A4685B41DE57626C5C56E2B84FEC5D1D6B44F7C52E966118F98A99A938D");
			case -4037:
				return UtilitiesSDK.decodeString("39BE2D356A08214E975185BF1AB17367D7CD2B2189E889C1CAB4487A15F42F1F9298AE9CDF8891BE2FF56088");
			case -4036:
				return UtilitiesSDK.decodeString("39BE2D35601C384DD245CCB510F56426C2DE792699AD8CD699FA497959");
			case -4035:
				return UtilitiesSDK.decodeString("39BE2D3567152D409E46CBB719B17B63CDCB7F2FC0E49685D0FA5F7A47F5231B88");
			case -4034:
				return UtilitiesSDK.decodeString("39BE2D3567152D409E46CBB719B17E7583C27E2B8C");
			case -4033:
				return UtilitiesSDK.decodeString("39BE2D35670F355C864C85B10CE17B6FC0CD7F2E8FE3C5CCCAB4587C46E6241499DC");
			case -4032:
				return UtilitiesSDK.decodeString("39BE2D35670F355C864C85B10CE17B6FC0CD7F2E8FE3C5CCD7F0596D15EE355895D6B18E93889B");
			case -4031:
				return UtilitiesSDK.decodeString("39BE2D3540340B65A262F6835CE26367D7D9786789FEC5CCD7E25D795CE3665092D7B3CF9E828BA138F87D89E3D629032BF5D0557A56EB59");
			case -4030:
				return UtilitiesSDK.decodeString("39BE2D35650D3C409B40C4A415FE7926CADF2B2B8FEE8EC0DDB45D7341E2345888D7A8CF928091B16EED7B85E285660662EDD7167013F8024095F7AAB6B923211179F9DA");
			case -4029:
				return UtilitiesSDK.decodeString("39BE2D35741C3F5F854CD7B45CF27668CDC37F6782E8C5D3D8F8557154F3231C");
			case -4028:
				return UtilitiesSDK.decodeString("39BE2D35741C3F5F854CD7B45CF86426D4C96A2C");
			case -4027:
				return UtilitiesSDK.decodeString("39BE2D35741C3F5F854CD7B45CF86426D7C364678CE28BC2");
			case -4026:
				return UtilitiesSDK.decodeString("39BE2D35741C3F5F854CD7B45CF86426D7C3646793E58AD7CD");
			case -4025:
				return UtilitiesSDK.decodeString("39BE2D35741C3F5F854CD7B45CF86426CDD9672B");
			case -4024:
				return UtilitiesSDK.decodeString("39BE2D35650D3C409B40C4A415FE7926CBCD786782E880CB99F853765EE2225895D6E78EDF939AA92DED609AE6822F1E65B9DC576256");
			case -4023:
				return UtilitiesSDK.decodeString("39BE2D35651E38458442D1B913FF3765CCC86E6789FEC5CCD7E25D795CE3");
			case -4022:
				return UtilitiesSDK.decodeString("39BE2D35670821599E42D1B90AF43775CAD66E678FEBC5D1D1F11C7456F32F0E9DCCAE8091C18FA93DEA7E83F592661065FD9F427956AF1E4095F3EFE6B123721279E49EECDEAB1ACDC45FBB1B6CC24591591FB72CFB1DE348F8F3");
			case -4021:
				return UtilitiesSDK.decodeString("39BE2D355C381E6FD245CAA211F06326CADF2B2E8EEE8AD7CBF15F61");
			case -4020:
				return UtilitiesSDK.decodeString("39BE2D355C381E6FD24FC0BE1BE57F26CADF2B2E8EEE8AD7CBF15F61");
			case -4019:
				return UtilitiesSDK.decodeString("39BE2D355C3B0D68D245CAA211F06326CADF2B2E8EEE8AD7CBF15F61");
			case -4018:
				return UtilitiesSDK.decodeString("39BE2D355C3B0D68D24FC0BE1BE57F26CADF2B2E8EEE8AD7CBF15F61");
			case -4017:
				return UtilitiesSDK.decodeString("39BE2D355C3B0D68D24AD6F012E47B6A");
			case -4016:
				return UtilitiesSDK.decodeString("39BE2D35610B29428603D7B51DF2636FD5CD7F2E8FE3C5C6D6E1526150F566118F98AE81898093A12A");
			case -4015:
				return UtilitiesSDK.decodeString("39BE2D35610B29428603D7B51DF2636FD5CD7F2E8FE3C5C6D6E1526150F5661E93CAAA8E8BC196BB6EF0678FE884341468ED");
			case -4014:
				return UtilitiesSDK.decodeString("39BE2D35610B29428603D7B51DF2636FD5CD7F2E8FE3C5C6D6E1526150F5661499D6A09B97C196BB6EF0678FE884341468ED");
			case -4013:
				return UtilitiesSDK.decodeString("39BE2D35651E38458442D1B913FF3765CCC86E6786E297C8D8E01C7C46A72F169FD7B59D9A828B");
			case -4012:
				return UtilitiesSDK.decodeString("39BE2D35651E38458442D1B913FF3765CCC86E678CE88BC2CDFC1C7C46A72F169FD7B59D9A828B");
			case -4011:
				return UtilitiesSDK.decodeString("39BE2D35651E38458442D1B913FF3765CCC86E6789FEC5CBCCF850");
			case -4010:
				return UtilitiesSDK.decodeString("39BE2D3577183E45934F85BE09FC7563D18C67228EEA91CD99FD4F355CE925178ECAA28C8B");
			case -4009:
				return UtilitiesSDK.decodeString("39BE2D3577183E45934F85BE09FC7563D18C6234C0E390C9D5");
			case -4008:
				return UtilitiesSDK.decodeString("39BE2D3561132F5E8B53D1B913FF376DC6D52B2B85E382D1D1B4556615EE281B93CAB58A9C95");
			case -4007:
				return UtilitiesSDK.decodeString("39BE2D3561132F5E8B53D1B913FF376DC6D52B2E93AD8BD0D5F8");
			case -4006:
				return UtilitiesSDK.decodeString("39BE2D356004224D9F4AC6F00AF47472CCDE2B218FFF88C4CDB4556615EE281B93CAB58A9C95DF");
			case -4005:
				return UtilitiesSDK.decodeString("39BE2D356004224D9F4AC6F00AF47472CCDE2B2B85E382D1D1B4556615EE281B93CAB58A9C95");
			case -4004:
				return UtilitiesSDK.decodeString("39BE2D356004224D9F4AC6F00AF47472CCDE2B2E93AD8BD0D5F8");
			case -4003:
				return UtilitiesSDK.decodeString("39BE2D3577092D589B4085A619F26369D18C6D2892E084D199FD4F355CE925178ECAA28C8B");
			case -4002:
				return UtilitiesSDK.decodeString("39BE2D3577092D589B4085A619F26369D18C67228EEA91CD99FD4F355CE925178ECAA28C8B");
			case -4001:
				return UtilitiesSDK.decodeString("39BE2D3577092D589B4085A619F26369D18C6234C0E390C9D5");
			default:
				return UtilitiesSDK.decodeString("38B8237B6B0A220C9751D7BF0EB17469C7C9");
		}
	}

	/**
	 * Returns the difference in seconds between the given UTC time and the current time.
	 *
	 * @param utcDate the utc date (in seconds)
	 * @return the number of seconds remaining until utcDate
	 */
	public static long secondsRemaining(long utcDate) {
		// The result is negative once utcDate has passed; a date 60 seconds ahead of now gives 60.
		long curTime = System.currentTimeMillis() / 1000L;
		long result = utcDate - curTime;

		return result;
	}

	public static int checkKeyLength(byte[] rawKey) {
		// Null gives -4007 and any length other than 16 gives -4008.
		int returnCode = 0;
		if (rawKey == null) {
			returnCode = -4007;
		} else if (rawKey.length != 16) {
			returnCode = -4008;
		}
		return returnCode;
	}

	private static int validateActivationCode(String activationCode) {
		// Checks run in order: null gives -4017, non-hex -4019, four characters or fewer -4018,
		// then the layout length rule.
		if (activationCode == null) {
			return -4017;
		} else if (!UtilitiesSDK.isHexaDecimal(activationCode)) {
			return -4019;
		} else {
			if (activationCode.length() <= 4) {
				return -4018;
			}

			// The fixed layout has a 112-character header plus 14 serial characters, so 142, 146,
			// 158 and 166 leave 16, 20, 32 or 40 code characters; the extended layout accepts 205
			// to 1964 characters.
			if ((byte) (activationCode.charAt(3) - '0') <= 7) {
				if ((activationCode.length() != 146) && (activationCode.length() != 142) && (activationCode.length() != 166) && (activationCode.length() != 158)) {
					return -4018;
				}
			} else {
				if ((activationCode.length() < 205) || (activationCode.length() > 1964)) {
					return -4018;
				}
			}
		}
		return 0;
	}

	private static byte[] extractHeaderBytes(String activationCode) throws CodecException {
		int headerLength;
		// The extended header stores its body length big-endian in bytes 2 and 3, and 4 is added
		// for those leading bytes; 00 08 gives 12 bytes, which is 24 hex characters.
		if ((byte) (activationCode.charAt(3) - '0') >= 8) { // extended header, length stored in bytes 2 and 3
			byte[] bytes = UtilitiesSDK.hexaToBytes(activationCode.substring(0, 8));
			headerLength = ((bytes[2] & 0xFF) << 8) + (bytes[3] & 0xFF) + 4;
		} else {
			// The fixed layout always has a 56-byte header, which is 112 hex characters.
			headerLength = 56;
		}
		int hexaDl = headerLength << 1;
		if (activationCode.length() < hexaDl) {
			throw new CodecException(-4018);
		}
		return UtilitiesSDK.hexaToBytes(activationCode.substring(0, hexaDl));
	}

	/**
	 * Computes a check digit for an alphanumeric string.
	 *
	 * @param input the input buffer (in byte array format).
	 * @param length the number of bytes in the input buffer.
	 * @param modDec <i>true</i> if the result modulus is 10.
	 * @return computed check digit character, or -1 on invalid input.
	 */
	public static byte computeCheckDigit(byte[] input, int length, boolean modDec) {
		// -1 is returned when length exceeds the buffer, and also for any character that
		// hexCharValue rejects.
		if ((input == null) || (input.length < length)) {
			return -1;
		}
		byte base = (byte) (modDec ? 10 : 16);

		// Each step adds the digit value, subtracts base when the sum exceeds base, doubles, then
		// subtracts base + 1 when the result exceeds that. Decimal "12": start 10, +1 = 11, less
		// 10 gives 1, doubled 2; then +2 = 4, doubled 8; 11 - 8 = 3, so '3'.
		byte maxLRC = (byte) (base + 1);
		byte currentLRC = base;
		for (int i = 0; i < length; i++) {
			byte curValue = ByteCodec.hexCharValue(input[i]);
			if (curValue < 0) {
				return -1;
			}
			currentLRC += curValue;
			if (currentLRC > base) {
				currentLRC -= base;
			}
			currentLRC <<= 1;
			if (currentLRC > maxLRC) {
				currentLRC -= maxLRC;
			}
		}
		currentLRC = (byte) (maxLRC - currentLRC);
		// A raw result equal to base is mapped to 0, so decimal digits stay in '0' to '9' and hex
		// ones in '0' to 'F'.
		if (currentLRC == base) {
			currentLRC = 0;
		}
		// Convert to a character
		if (currentLRC < 10) {
			currentLRC += 48;
		} else {
			currentLRC += 65 - 10;
		}
		return currentLRC;
	}

	public static byte getApplicationKind(KeySlot keySlot) {
		byte appType;
		// Rules apply in order: mode 0 gives 1; mode 1 with equal first start and max values, or
		// fixedOutput, gives 2; a positive mode with a zero first start value and a zero initial
		// counter gives 4; all else gives 3. A non-zero mode needs non-empty value arrays.
		if (keySlot.mode == 0) {
			appType = 1;
		} else if (((keySlot.mode == 1) && (keySlot.startValues[0] == keySlot.maxValues[0])) || (keySlot.config.fixedOutput)) {
			appType = 2;
		} else if ((keySlot.mode > 0) && (keySlot.startValues[0] == 0) && (keySlot.config.initialCounter == 0L)) {
			appType = 4;
		} else {
			appType = 3;
		}
		return appType;
	}

	public static byte getActivationType(KeySlot keySlot) {
		byte type;
		// Password-only slots are always type 5; otherwise the codeword is compared with bit 25
		// cleared, so 0x2005200 and 0x5200 both equal 20992 and give type 1.
		if (keySlot.config.passwordOnly) {
			type = 5;
		} else { // bit 25 of the codeword is ignored
			long codeword = ByteCodec.bytesToLong(keySlot.config.codeword) & ~0x2000000L;
			if (codeword == 20992L || codeword == 59393L) {
				type = 1;
			} else if (codeword == 255L || codeword == 721104L) {
				type = 2;
			} else if (codeword == 1037056L || codeword == 458752L || codeword == 479232L || codeword == 196608L
					|| codeword == 217088L || codeword == 5439488L || codeword == 6311936L) {
				type = 3;
			} else {
				type = getApplicationKind(keySlot);
			}
		}
		return type;
	}

	/**
	 * Tells whether the applications of the given kind can all generate codes offline.
	 *
	 * @param activator the Digipass record
	 * @param dpPlusOnly <i>true</i> to check the DP+ applications, <i>false</i> for the others
	 * @return <i>true</i> if offline capable, <i>false</i> otherwise.
	 */
	public static boolean isOfflineCapable(DigipassActivator activator, boolean dpPlusOnly) {
		// Only slots whose dpPlus flag matches the argument are tested, and the first failing slot
		// returns false; with no matching slot the result is also false.
		if (!activator.deviceInfo.offlineEnabled) {
			return false;
		}
		boolean offlineCapable = false;

		KeySlot[] applications = activator.applications;
		for (int i = 0; i < activator.applicationCount; i++) {
			KeySlot keySlot = applications[i];
			if ((dpPlusOnly && keySlot.dpPlus) || (!dpPlusOnly && !keySlot.dpPlus)) {
				// getActivationType yields only 1 to 5, so the type test fails only for
				// password-only slots; the non-short-circuit operators still evaluate every flag.
				byte activationType = getActivationType(keySlot);
				offlineCapable = (activationType == 3 | (activationType == 1 | activationType == 2 | activationType == 4))
						& !keySlot.config.needsServer
						& !keySlot.config.timeStepShift
						& keySlot.config.offlineAllowed;
				if (!offlineCapable) {
					return offlineCapable;
				}
			}
		}
		return offlineCapable;
	}

	/**
	 * Computes the device identifier bytes from a device fingerprint.
	 *
	 * @param activator the Digipass record
	 * @param keySlot the application
	 * @param fingerprint the device fingerprint
	 * @param forceDerivation <i>true</i> to compute it even when token derivation is not active
	 * @return the identifier bytes, or null when none applies
	 */
	public static byte[] computeDeviceId(DigipassActivator activator, KeySlot keySlot, String fingerprint,
	                                     boolean forceDerivation) {
		// Derivation applies when forced, or when the record's locked flag is set and the matching
		// applications are offline capable.
		boolean offlineCapable = isOfflineCapable(activator, keySlot.dpPlus);
		int i = 0;
		int useDerivation = !forceDerivation && (!activator.runtimeState.locked || !offlineCapable) ? 0 : 1;
		byte[] result;
		// Null is returned for an empty fingerprint, or when neither multi-device nor derivation
		// applies.
		if (!UtilitiesSDK.isNullOrEmpty(fingerprint) && (activator.deviceInfo.multiDeviceEnabled || useDerivation != 0)) {
			long deviceId = ByteCodec.bytesToLong(ByteCodec.copyRange(UtilitiesSDK.hash((byte) 3,
					fingerprint.getBytes()).getOutputData(), 0, 4));
			// With no digit count the value is shifted right by 32 minus deviceIdBitsNumber, plus
			// 5 more under multi-device; with 20 bits that is a shift of 17, then the left shift
			// by 5 below makes room for runtimeState.option in the low bits.
			if (activator.deviceInfo.deviceIdDigits == 0) {
				deviceId >>= 32 - activator.deviceInfo.deviceIdBitsNumber + (activator.deviceInfo.multiDeviceEnabled ? 5 : 0);
			}
			if (activator.deviceInfo.multiDeviceEnabled) {
				deviceId = (deviceId << 5) + activator.runtimeState.option;
			}
			// A digit count keeps the low decimal digits, so 6 digits reduce the value modulo
			// 1,000,000.
			if (activator.deviceInfo.deviceIdDigits != 0) {
				long modulus = 1L;
				for (; i < activator.deviceInfo.deviceIdDigits; i++) {
					modulus *= 10L;
				}
				deviceId %= modulus;
			}
			result = ByteCodec.longToBytes(deviceId);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Parses a secure channel message.
	 *
	 * @param rawData the message in hexadecimal.
	 * @return a {@link SecureChannelParseResponse} instance.
	 */
	public static SecureChannelParseResponse parseSecureChannelMessage(String rawData) {

		// Parsing is left to UtilitiesSDK, and on success each message field is assigned one by
		// one into the SDK's own message type.
		UtilitiesSDKSecureChannelParseResponse response = UtilitiesSDK.parseSecureChannelMessage(rawData);

		SecureChannelParseResponse result;
		if (response.getReturnCode() == 0) {
			UtilitiesSDKSecureChannelMessage utilitiesMessage = response.getMessage();
			SecureChannelMessage message = new SecureChannelMessage();
			message.authenticationTag = utilitiesMessage.authenticationTag;
			message.body = utilitiesMessage.body;
			message.encrypted = utilitiesMessage.encrypted;
			message.messageType = utilitiesMessage.messageType;
			message.nonce = utilitiesMessage.nonce;

			message.protectionType = utilitiesMessage.protectionType;
			message.protocolVersion = utilitiesMessage.protocolVersion;
			message.rawData = utilitiesMessage.rawData;

			message.serialNumber = utilitiesMessage.serialNumber;
			result = new SecureChannelParseResponse(0, message);
		} else {
			// Map the utilities error code
			switch (response.getReturnCode()) {
				case -4215:
					result = new SecureChannelParseResponse(-4069);
					break;
				case -4214:
					result = new SecureChannelParseResponse(-4068);
					break;
				case -4213:
					result = new SecureChannelParseResponse(-4067);
					break;
				default:
					result = new SecureChannelParseResponse(-4999, response.getCause());
					break;
			}
		}
		return result;
	}

	/**
	 * Holds the result of splitting an activation code: the validation code, the header bytes used
	 * as static vector, the serial digits and the remaining code; on failure only the code is set.
	 */
	static final class ParsedActivation {
		int validation;
		byte[] headerBytes;
		String digits;
		String tail;

		public ParsedActivation(int v) {
			this(v, null, null, null);
		}

		public ParsedActivation(int v, byte[] h, String d, String t) {
			validation = v;
			headerBytes = h;
			digits = d;
			tail = t;
		}
	}

	/**
	 * Carries either an error code or decoded vector bytes; bytes is null whenever code is
	 * non-zero.
	 */
	static final class BytesResult {
		int code;
		byte[] bytes;

		public BytesResult(int c) {
			this(c, null);
		}

		public BytesResult(int c, byte[] b) {
			code = c;
			bytes = b;
		}
	}

	/**
	 * Holds the key string and the PIN-derived counter string so that both can be cleared to null
	 * at the end of activation.
	 */
	static final class KeyPair2 {
		String first;
		String second;

		public KeyPair2(String f, String s) {
			first = f;
			second = s;
		}
	}

	/**
	 * Holds the outcome of user-data unmasking; key and counter are null when code is non-zero.
	 */
	static final class ActivationKeyResult {
		int code;
		String key, counter;

		public ActivationKeyResult(int c) {
			this(c, null, null);
		}

		public ActivationKeyResult(int c, String k, String cnt) {
			code = c;
			key = k;
			counter = cnt;
		}
	}

	static final class DecodeResult {
		int code;
		String text;

		/**
		 * The no-argument form stands for a decoding failure with -4020 and no text.
		 */
		public DecodeResult() {
			this(-4020, null);
		}

		public DecodeResult(int c, String t) {
			code = c;
			text = t;
		}
	}
}
