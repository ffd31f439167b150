/*
 * Sets, checks and changes the password that protects a stored authenticator record, and re-wraps
 * the record's keys when the password changes. The entry points validateOtp, updatePasswordChecked
 * and updatePassword parse the record with MessageCodec, work on the parsed DigipassActivator in
 * place, serialize it back into the response and, on their normal paths, call wipeSecrets.
 * computeResult and checkOtp first pick the effective challenge: either the given password or,
 * when none is expected, a value built from the master key and serial number. They then store or
 * compare four check-digit bytes in runtimeState.header. updateState then brings records with an
 * older status to status 7 and fills the 16-byte response with a key derived from the password.
 * rotateKeys decrypts dynamicVector and encryptionKey under one key and encrypts them again under
 * another.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.DigipassSDKConstants;
import com.cyvevex.digipass.sdk.models.CodecException;
import com.cyvevex.digipass.sdk.models.DigipassRecordSource;
import com.cyvevex.digipass.sdk.models.MessageCodec;
import com.cyvevex.digipass.sdk.responses.DigipassResponse;
import com.cyvevex.digipass.sdk.responses.GenericResponse;
import com.cyvevex.digipass.sdk.responses.ValidationResponse;
import com.cyvevex.digipass.sdk.obfuscated.CodeGenerator.ByteCodec;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Holds only static helpers; its only own state is the two constant 16-byte arrays below, and all
 * per-record state lives in the DigipassActivator passed to each method.
 */
public final class OtpCore implements DigipassSDKConstants, DigipassRecordSource {

    // placeholder value
    private static final byte[] fixedSalt = {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };
    // placeholder value
    private static final byte[] defaultKey = {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Sets up a record's password: it picks the effective challenge, rejects bad or weak input
     * with a code and a null payload, stores the check digits, then lets updateState migrate the
     * keys and fill a fresh 16-byte array that becomes the payload of a 0 result.
     */
    protected static CodeResult computeResult(byte[] rawChallenge, int challengeLength, DigipassActivator activator, String runtimeKey) {
        int effectiveLength;
        byte[] challengeToUse;
        boolean isDP3 = activator.runtimeState.status == 56 || activator.runtimeState.status <= 0;
        // The copy, not rawChallenge, is what gets wiped on the error path and handed on as the
        // challenge when a password is given.
        byte[] challengeCopy = ByteCodec.copyBytes(rawChallenge);
        // Without a mandatory password, a value derived from the record stands in for it
        if (!activator.deviceInfo.passwordMandatory && UtilitiesSDK.isNullOrEmpty(rawChallenge)) {
            String eventString;
            if (isDP3) {
                eventString = OtpCore.buildHexPrefix(activator);
            } else {
                eventString = OtpCore.hashIdentity(activator);
            }
            challengeToUse = eventString.getBytes();
            effectiveLength = eventString.length();
        } else {
            // Yields -4025 for a null challenge, or -4026 or -4027 when the declared length is
            // outside the record's minimum and maximum.
            int returnCode = OtpCore.checkInput(rawChallenge, challengeLength, activator);
            if (returnCode != 0) {
                UtilitiesSDK.resetBytesArray(challengeCopy);
                return new CodeResult(returnCode, null);
            }
            effectiveLength = challengeLength;
            challengeToUse = challengeCopy;
        }
        if (!UtilitiesSDK.isNullOrEmpty(challengeToUse) && activator.deviceInfo.weakPasswordControl && UtilitiesSDK.isBytePasswordWeak(challengeToUse)) {
            UtilitiesSDK.resetBytesArray(challengeToUse);
            return new CodeResult(-4028, null);
        }
        OtpCore.storeCheckDigits(challengeToUse, activator);
        byte[] response = new byte[16];
        // The runtime key is only mixed into later key derivation when this flag is set, because
        // deriveKey reads runtimeState.active; records of version 7 or below never set it here.
        if (!UtilitiesSDK.isNullOrEmpty(runtimeKey) && activator.deviceInfo.version > 7) {
            activator.runtimeState.active = true;
        }
        // rawChallenge is passed unchanged so that updateState can tell a missing password from a
        // given one; the effective challenge carries the value actually used.
        OtpCore.updateState(activator, rawChallenge, challengeLength, challengeToUse, effectiveLength, response, runtimeKey);
        UtilitiesSDK.resetBytesArray(challengeToUse);
        return new CodeResult(0, response);
    }

    private static String buildHexPrefix(DigipassActivator activator) {
        byte[] masterKey = activator.deviceInfo.masterKey;
        // Takes the six bytes at even offsets 0 to 10, so masterKey must be at least 11 bytes.
        // There is no zero padding: 0x05 becomes "5" and 0xAB becomes "ab", so the result is 6 to
        // 12 characters long.
        return Integer.toHexString(masterKey[0] & 0xFF) + Integer.toHexString(masterKey[2] & 0xFF) + Integer.toHexString(masterKey[4] & 0xFF) + Integer.toHexString(masterKey[6] & 0xFF) + Integer.toHexString(masterKey[8] & 0xFF) + Integer.toHexString(masterKey[10] & 0xFF);
    }

    public static String hashIdentity(DigipassActivator activator) {
        byte[] masterKey = activator.deviceInfo.masterKey;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(masterKey[0]);
        baos.write(masterKey[2]);
        baos.write(masterKey[4]);
        baos.write(masterKey[6]);
        baos.write(masterKey[8]);
        baos.write(masterKey[10]);
        baos.write(activator.deviceInfo.serialNumber.getBytes(), 0, 10);
        byte[] identityInput = baos.toByteArray();
        byte[] identityHash = UtilitiesSDK.hash((byte)3, identityInput).getOutputData();
        String result = UtilitiesSDK.bytesToHexa(identityHash);
        baos.reset();
        UtilitiesSDK.resetBytesArray(identityInput);
        UtilitiesSDK.resetBytesArray(identityHash);
        return result;
    }

    /**
     * Checks the declared length, not the array length, against inclusive bounds; with minimum 4
     * and maximum 8, a length of 3 gives -4026, 4 to 8 give 0 and 9 gives -4027.
     */
    private static int checkInput(byte[] rawChallenge, int challengeLength, DigipassActivator activator) {
        if (rawChallenge == null) {
            return -4025;
        }
        if (challengeLength < activator.deviceInfo.passwordMinLength) {
            return -4026;
        }
        if (challengeLength > activator.deviceInfo.passwordMaxLength) {
            return -4027;
        }
        return 0;
    }

    /**
     * A null or empty array passes only with length 0. A negative length, or a non-empty array
     * with length 0 or less, throws -4086. A positive length on an empty array, or one longer than
     * the array, throws -4087. For a 6-byte array, 6 passes, 7 throws -4087 and 0 throws -4086.
     */
    public static void validateLength(byte[] data, int length) throws CodecException {
        if (UtilitiesSDK.isNullOrEmpty(data) && length < 0 || !UtilitiesSDK.isNullOrEmpty(data) && length <= 0) {
            throw new CodecException(-4086);
        }
        if (UtilitiesSDK.isNullOrEmpty(data) && length > 0 || !UtilitiesSDK.isNullOrEmpty(data) && length > data.length) {
            throw new CodecException(-4087);
        }
    }

    /**
     * Replaces only the first four bytes of header, which must be at least four bytes long; the
     * rest of header is left as it was.
     */
    private static void storeCheckDigits(byte[] challenge, DigipassActivator activator) {
        byte[] digits = OtpCore.computeCheckDigits(challenge, activator);
        System.arraycopy(digits, 0, activator.runtimeState.header, 0, 4);
    }

    // Level 1 keeps a single check digit, level 2 the first four bytes of a hash
    private static byte[] computeCheckDigits(byte[] challenge, DigipassActivator activator) {
        boolean isV6NotDP3;
        isV6NotDP3 = activator.runtimeState.status != 56 && activator.runtimeState.status > 0;
        byte[] checkDigits = new byte[4];
        if (activator.deviceInfo.passwordCheckLevel == 1) {
            // Newer records reduce the Luhn sum mod 32 and then mod 10, older ones take the sum
            // mod 10. For "1234" the sum is 2+2+6+4 = 14, giving 4 either way. A sum of 40 gives 0
            // in the plain form but 40 % 32 = 8 in the mod-32 form.
            checkDigits[0] = (byte)((isV6NotDP3 ? OtpCore.luhnChecksum(challenge) : OtpCore.computeLuhn(challenge, false)) % 10);
        } else if (activator.deviceInfo.passwordCheckLevel == 2) {
            // Hash algorithm 3 from status 5 upward (except 56), algorithm 1 below; any check
            // level other than 1 or 2 leaves all four bytes zero, so only a zero header matches.
            byte algo = activator.runtimeState.status != 56 && activator.runtimeState.status >= 5 ? (byte)3 : (byte)1;
            System.arraycopy(OtpCore.hashWithAlgorithm(challenge, algo), 0, checkDigits, 0, 4);
        }
        return checkDigits;
    }

    /**
     * The mod-32 form of computeLuhn, which computeCheckDigits uses for newer records and
     * updateState uses when it restores level-1 check digits.
     */
    private static int luhnChecksum(byte[] data) {
        return OtpCore.computeLuhn(data, true);
    }

    // Luhn-style sum over ASCII digits, doubling every other digit starting with the first
    private static int computeLuhn(byte[] data, boolean withModulo32) {
        int sum = 0;
        boolean oddPosition = true;
        for (int i = 0; i < data.length; ++i) {
            // Bytes are taken as byte value minus 48 without a digit check, so the sum is only a
            // digit sum for ASCII digit input.
            int digit = data[i] - 48;
            if (oddPosition) {
                int doubleValue = digit << 1;
                // Doubling 7 gives 14, counted as 14 - 9 = 5; doubling 4 gives 8, counted as is.
                digit = doubleValue > 9 ? doubleValue - 9 : doubleValue;
            }
            sum += digit;
            oddPosition =! oddPosition;
        }
        return withModulo32 ? sum % 32 : sum;
    }

    /**
     * Returns the full hash; both callers keep only its first four bytes as check digits.
     */
    private static byte[] hashWithAlgorithm(byte[] challenge, byte algo) {
        byte[] challengeCopy = ByteCodec.copyBytes(challenge);
        byte[] hash = UtilitiesSDK.hash(algo, challenge).getOutputData();
        UtilitiesSDK.resetBytesArray(challengeCopy);
        return hash;
    }

    /**
     * The grade value is a fixed constant decrypted with AES-CTR under defaultKey and turned to
     * hex text. Every session key therefore shares this input, and the password, serial number,
     * master key and optional runtime key make it differ per record.
     */
    private static byte[] deriveSessionKey(byte[] secret, DigipassActivator activator, String runtimeKey) {
        String keyHex = UtilitiesSDK.bytesToHexa(UtilitiesSDK.decryptAESCTRWithMasterKey(defaultKey, UtilitiesSDK.hexaToBytes("B3ED8F23EAD45DDC6312F148F657AFE4C0F1F426D40E288CCE40758CBABC3EFE4B2D5D904DF5DC6EAF0D90030E090E3FC642AD54EC519980B4D4AB7CCC8A6CCF")).getOutputData());
        return OtpCore.deriveKey(secret, activator, runtimeKey, keyHex);
    }

    /**
     * Builds a salt by hashing, with algorithm 3, the runtime key (only when active), the serial
     * number, the master key and the grade bytes. It then derives 16 bytes from the secret with
     * algorithm 3. The iteration count is iterationNumber times ten to the iterationPower; 5 and 3
     * give 5000 rounds, and a count of 0 is raised to 1.
     */
    public static byte[] deriveKey(byte[] secret, DigipassActivator activator, String runtimeKey, String grade) {
        // An empty runtime key adds no bytes, so an inactive record and a missing key produce the
        // same salt.
        String clearRuntimeKey = !activator.runtimeState.active || UtilitiesSDK.isNullOrEmpty(runtimeKey) ? "" : runtimeKey;
        byte[] clearRuntimeKeyBytes = clearRuntimeKey.getBytes();
        byte[] serialNumberBytes = activator.deviceInfo.serialNumber.getBytes();
        byte[] masterKeyBytes = activator.deviceInfo.masterKey;
        byte[] gradeBytes = UtilitiesSDK.hexaToBytes(grade);
        byte[] idArray = new byte[clearRuntimeKeyBytes.length + serialNumberBytes.length + masterKeyBytes.length + gradeBytes.length];
        int idPosition = 0;
        System.arraycopy(clearRuntimeKeyBytes, 0, idArray, idPosition, clearRuntimeKeyBytes.length);
        // Each idPosition += both advances the offset and supplies it, so the four parts are laid
        // end to end in the order runtime key, serial, master key, grade.
        System.arraycopy(serialNumberBytes, 0, idArray, idPosition += clearRuntimeKeyBytes.length, serialNumberBytes.length);
        System.arraycopy(masterKeyBytes, 0, idArray, idPosition += serialNumberBytes.length, masterKeyBytes.length);
        System.arraycopy(gradeBytes, 0, idArray, idPosition += masterKeyBytes.length, gradeBytes.length);
        byte[] id = UtilitiesSDK.hash((byte)3, idArray).getOutputData();
        int iterations = activator.deviceInfo.iterationNumber;
        for (int i = 0; i < activator.deviceInfo.iterationPower; ++i) {
            iterations *= 10;
        }
        if (iterations == 0) {
            iterations = 1;
        }
        byte[] dx = UtilitiesSDK.deriveKey((byte)3, secret, id, iterations, 16).getOutputData();
        UtilitiesSDK.resetBytesArray(gradeBytes);
        UtilitiesSDK.resetBytesArray(idArray);
        UtilitiesSDK.resetBytesArray(id);
        return dx;
    }

    // Brings the stored keys up to the current format; an empty response receives the derived session key
    protected static void updateState(DigipassActivator activator, byte[] rawChallenge, int challengeLength, byte[] effectiveChallenge, int effectiveLength, byte[] response, String runtimeKey) {
        byte[] dx;
        boolean responseEmpty = UtilitiesSDK.isNullOrEmpty(response);
        // Without both a preset response and a raw password, the hashed identity is the password
        // for the steps below that pick a value by useSN.
        boolean useSN = responseEmpty && UtilitiesSDK.isNullOrEmpty(rawChallenge);
        // Status 56 only: builds a 16-byte key and uses it to move dynamicVector to a wrap under
        // the derived code, which the next block then reads.
        if (activator.runtimeState.status == 56 && responseEmpty) {
            int j;
            byte[] forgedMessage = new byte[16];
            ByteArrayOutputStream innerSn = new ByteArrayOutputStream();
            innerSn.write(effectiveChallenge, 0, effectiveChallenge.length);
            // Doubles the buffer until it passes ten bytes: a 4-byte challenge grows 4, 8, 16 and
            // stops. An empty challenge never grows, so the ten-byte copy below throws.
            for (j = 1; j < 8; ++j) {
                innerSn.write(innerSn.toByteArray(), 0, innerSn.size());
                if (innerSn.size() <= 10) continue;
                break;
            }
            byte[] innerSnBa = innerSn.toByteArray();
            System.arraycopy(innerSnBa, 0, forgedMessage, 0, 10);
            // Drops the serial's first four characters and places the rest at offset 10; this fits
            // the 16 bytes only when the serial has at most ten characters.
            String end = activator.deviceInfo.serialNumber.substring(3);
            System.arraycopy(end.getBytes(), 1, forgedMessage, 10, end.length() - 1);
            j = 0;
            // Runs iterationNumber + 1 encryptions with the master key, so a count of 0 still
            // encrypts once.
            while (j <= activator.deviceInfo.iterationNumber) {
                forgedMessage = UtilitiesSDK.encrypt((byte)2, (byte)2, activator.deviceInfo.masterKey, null, forgedMessage).getOutputData();
                ++j;
            }
            innerSn.reset();
            UtilitiesSDK.resetBytesArray(innerSnBa);
            byte[] forgedChallenge = OtpCore.deriveCode(effectiveChallenge, effectiveLength, activator);
            // The plain value goes to staticVector and is then wrapped with the 16-byte derived
            // code, which the following block decrypts using the first eight bytes of that same
            // code.
            byte[] decryptedResponse = UtilitiesSDK.decrypt((byte)1, (byte)2, forgedMessage, null, activator.runtimeState.dynamicVector).getOutputData();
            System.arraycopy(decryptedResponse, 0, activator.runtimeState.staticVector, 0, 16);
            byte[] reEncrypted = UtilitiesSDK.encrypt((byte)1, (byte)2, forgedChallenge, null, decryptedResponse).getOutputData();
            UtilitiesSDK.resetBytesArray(decryptedResponse);
            System.arraycopy(reEncrypted, 0, activator.runtimeState.dynamicVector, 0, 16);
            UtilitiesSDK.resetBytesArray(forgedMessage);
            UtilitiesSDK.resetBytesArray(forgedChallenge);
        }
        // Older records (status 56 or 0 and below) have their dynamicVector wrapped with algorithm
        // 1 under the first eight bytes of a derived code. This block unwraps it and wraps it
        // again with algorithm 3 under a full 16-byte code.
        if (activator.runtimeState.status == 56 || activator.runtimeState.status <= 0) {
            int dr;
            byte[] challengeCopy = ByteCodec.copyBytes(rawChallenge);
            if (useSN) {
                String s = OtpCore.hashIdentity(activator);
                challengeCopy = s.getBytes();
                dr = s.length();
                OtpCore.storeCheckDigits(challengeCopy, activator);
            } else {
                dr = challengeLength;
            }
            if (responseEmpty) {
                byte[] derivedChallenge = OtpCore.deriveCode(effectiveChallenge, effectiveLength, activator);
                System.arraycopy(derivedChallenge, 0, response, 0, 16);
                UtilitiesSDK.resetBytesArray(derivedChallenge);
            }
            byte[] responseHead = ByteCodec.copyRange(response, 0, 8);
            byte[] decryptedResponse = UtilitiesSDK.decrypt((byte)1, (byte)2, responseHead, null, activator.runtimeState.dynamicVector).getOutputData();
            UtilitiesSDK.resetBytesArray(responseHead);
            if (useSN) {
                byte[] derivedChallenge = OtpCore.deriveCode(challengeCopy, dr, activator);
                System.arraycopy(derivedChallenge, 0, response, 0, 16);
                UtilitiesSDK.resetBytesArray(derivedChallenge);
            }
            dx = UtilitiesSDK.encrypt((byte)3, (byte)2, response, null, decryptedResponse).getOutputData();
            System.arraycopy(decryptedResponse, 0, activator.runtimeState.staticVector, 0, 16);
            System.arraycopy(dx, 0, activator.runtimeState.dynamicVector, 0, 16);
            UtilitiesSDK.resetBytesArray(decryptedResponse);
            UtilitiesSDK.resetBytesArray(challengeCopy);
            // At level 1 this step stores the mod-32 Luhn form again, replacing the older plain
            // form. Without a given password, the value derived from the record is used.
            if (responseEmpty && activator.deviceInfo.passwordCheckLevel == 1) {
                byte[] checkDigits = new byte[4];
                checkDigits[0] = (byte)(OtpCore.luhnChecksum(useSN ? OtpCore.hashIdentity(activator).getBytes() : rawChallenge) % 10);
                System.arraycopy(checkDigits, 0, activator.runtimeState.header, 0, 4);
            }
        }
        // For status 56 or below 3, moves the wrap from the derived code left by the block above
        // to the session key. It is not preloaded, because the keys were already brought forward
        // above.
        if (activator.runtimeState.status == 56 || activator.runtimeState.status < 3) {
            if (responseEmpty) {
                byte[] sessionKeyChallenge = ByteCodec.copyBytes(rawChallenge);
                int dr = challengeLength;
                if (useSN) {
                    String s = OtpCore.hashIdentity(activator);
                    sessionKeyChallenge = s.getBytes();
                    dr = s.length();
                }
                byte[] clearKey = OtpCore.deriveCode(sessionKeyChallenge, dr, activator);
                dx = OtpCore.deriveSessionKey(sessionKeyChallenge, activator, runtimeKey);
                OtpCore.rotateKeys(activator, clearKey, dx, false);
                UtilitiesSDK.resetBytesArray(sessionKeyChallenge);
                UtilitiesSDK.resetBytesArray(clearKey);
                UtilitiesSDK.resetBytesArray(dx);
            }
        }
        // Statuses below 5 stored level-2 check digits with hash algorithm 1; this swaps in the
        // algorithm-3 form that computeCheckDigits expects once the status is 7.
        if (activator.runtimeState.status == 56 || activator.runtimeState.status < 5) {
            if (responseEmpty && activator.deviceInfo.passwordCheckLevel == 2) {
                byte[] hash = OtpCore.hashWithAlgorithm(effectiveChallenge, (byte)3);
                System.arraycopy(hash, 0, activator.runtimeState.header, 0, 4);
            }
        }
        // The session key for this password becomes the caller's 16-byte result. It matches the
        // key that rotateKeys and updatePasswordChecked wrap dynamicVector and encryptionKey
        // under.
        if (responseEmpty) {
            byte[] sessionKeyChallenge = ByteCodec.copyBytes(rawChallenge);
            if (useSN) {
                sessionKeyChallenge = OtpCore.hashIdentity(activator).getBytes();
            }
            dx = OtpCore.deriveSessionKey(sessionKeyChallenge, activator, runtimeKey);
            System.arraycopy(dx, 0, response, 0, dx.length);
            UtilitiesSDK.resetBytesArray(sessionKeyChallenge);
            UtilitiesSDK.resetBytesArray(dx);
        }
        // After this, every status test above fails (7 is not 56, above 0 and at least 5), so
        // later calls skip all migration and only refill the response.
        activator.runtimeState.status = 7;
        if (activator.deviceInfo.version <= 7) {
            activator.runtimeState.version = 7;
        }
    }

    /**
     * Hashes, with algorithm 3, the first challengeLength bytes of the challenge, the first ten
     * serial bytes and the 16-byte fixedSalt. A 4-byte challenge gives a 30-byte input. The hash
     * is repeated iterationNumber + 1 times, and the first 16 bytes of the result are returned.
     */
    private static byte[] deriveCode(byte[] challenge, int challengeLength, DigipassActivator activator) {
        byte[] clearChallenge = ByteCodec.copyBytes(challenge);
        byte[] resultArray = new byte[challengeLength + 10 + fixedSalt.length];
        System.arraycopy(clearChallenge, 0, resultArray, 0, challengeLength);
        System.arraycopy(activator.deviceInfo.serialNumber.getBytes(), 0, resultArray, challengeLength, 10);
        System.arraycopy(fixedSalt, 0, resultArray, challengeLength + 10, fixedSalt.length);
        int j = 0;
        while (j < activator.deviceInfo.iterationNumber + 1) {
            resultArray = UtilitiesSDK.hash((byte)3, resultArray).getOutputData();
            ++j;
        }
        byte[] returnedCode = new byte[16];
        System.arraycopy(resultArray, 0, returnedCode, 0, 16);
        UtilitiesSDK.resetBytesArray(resultArray);
        UtilitiesSDK.resetBytesArray(clearChallenge);
        return returnedCode;
    }

    /**
     * The label lets the inactive-record case leave the try block early with -4031. Codec errors
     * keep their own code, and any other exception maps to -4999.
     */
    public static ValidationResponse validateOtp(byte[] recordStore, byte[] recordState, byte[] rawChallenge, int challengeLength, String runtimeKey) {
        ValidationResponse result;
        block5: {
            result = null;
            try {
                OtpCore.validateLength(rawChallenge, challengeLength);
                DigipassActivator activator = MessageCodec.parse(recordStore, recordState);
                // An inactive record is still serialized back, after its secrets are wiped, so the
                // caller gets the current state with the error.
                if (!activator.isActive()) {
                    activator.wipeSecrets();
                    result = new ValidationResponse(-4031, activator.runtimeState.type, MessageCodec.serialize(activator), 0, null);
                    break block5;
                }
                result = OtpCore.checkOtp(rawChallenge, challengeLength, activator, runtimeKey);
                activator.wipeSecrets();
            }
            catch (CodecException ce) {
                int returnCode = ce.getErrorCode();
                result = new ValidationResponse(returnCode);
            }
            catch (Exception e) {
                result = new ValidationResponse(-4999, e);
            }
        }
        return result;
    }

    protected static ValidationResponse checkOtp(byte[] rawChallenge, int challengeLength, DigipassActivator activator, String runtimeKey) {
        boolean isDP3;
        // The same field as computeResult and computeCheckDigits test, so the stand-in value and its
        // check digits agree.
        isDP3 = activator.runtimeState.status == 56 || activator.runtimeState.status <= 0;
        byte[] effectiveChallenge = ByteCodec.copyBytes(rawChallenge);
        int effectiveLength;
        // Decides whether the given password is checked or a value derived from the record is used
        boolean checkGivenPassword = activator.deviceInfo.version <= 7
                ? activator.deviceInfo.passwordMandatory || !UtilitiesSDK.isNullOrEmpty(rawChallenge)
                : activator.runtimeState.enabled;
        if (checkGivenPassword) {
            int returnCode = OtpCore.checkInput(rawChallenge, challengeLength, activator);
            if (returnCode != 0) {
                UtilitiesSDK.resetBytesArray(effectiveChallenge);
                return OtpCore.buildErrorResponse(returnCode, activator);
            }
            effectiveLength = challengeLength;
        } else {
            // When no password is expected, sending one is an error (-4066) instead of being
            // ignored.
            if (!UtilitiesSDK.isNullOrEmpty(rawChallenge)) {
                UtilitiesSDK.resetBytesArray(effectiveChallenge);
                return OtpCore.buildErrorResponse(-4066, activator);
            }
            String eventString;
            if (isDP3) {
                eventString = OtpCore.buildHexPrefix(activator);
            } else {
                eventString = OtpCore.hashIdentity(activator);
            }
            effectiveChallenge = eventString.getBytes();
            effectiveLength = eventString.length();
        }
        byte[] checkDigits = OtpCore.computeCheckDigits(effectiveChallenge, activator);
        boolean isValid = true;
        int i = 0;
        // All four bytes must match, including the three zero bytes kept at level 1.
        while (i < 4) {
            if (checkDigits[i] != activator.runtimeState.header[i]) {
                isValid = false;
                break;
            }
            ++i;
        }
        if (isValid) {
            // A match sets type 1 and restores the retry counter to the passwordFatal limit.
            activator.runtimeState.type = 1;
            activator.runtimeState.mode = activator.deviceInfo.passwordFatal;
        } else {
            // mode counts the tries left. With passwordFatal 3, failures return -4029 with 2, 1
            // and then 0 left; the next failure reaches the branch below.
            if (activator.runtimeState.mode != 0) {
                --activator.runtimeState.mode;
                UtilitiesSDK.resetBytesArray(effectiveChallenge);
                return new ValidationResponse(-4029, activator.runtimeState.type, MessageCodec.serialize(activator), activator.runtimeState.mode, null);
            }
            // With penaltyReset 0, the record's secrets are wiped, type becomes 2 and -4030 is
            // returned. Otherwise type 3 is set and the call goes on to updateState.
            if (activator.deviceInfo.penaltyReset == 0) {
                activator.wipeSecrets();
                activator.runtimeState.type = 2;
                UtilitiesSDK.resetBytesArray(effectiveChallenge);
                return OtpCore.buildErrorResponse(-4030, activator);
            }
            activator.runtimeState.type = 3;
        }
        // Filled by updateState with the session key and returned as the last constructor
        // argument; updatePasswordChecked reads it back with getEncryptionKey as the old wrap key.
        byte[] response = new byte[16];
        OtpCore.updateState(activator, rawChallenge, challengeLength, effectiveChallenge, effectiveLength, response, runtimeKey);
        UtilitiesSDK.resetBytesArray(effectiveChallenge);
        return new ValidationResponse(0, activator.runtimeState.type, MessageCodec.serialize(activator), 0, response);
    }

    /**
     * Checks the current password through checkOtp, then validates the new one, stores its check
     * digits and re-wraps the keys under its session key. Each failure still returns the
     * serialized record, and a failed check also returns its attempts left.
     */
    public static GenericResponse updatePasswordChecked(byte[] recordStore, byte[] recordState, byte[] otp, int otpLength, byte[] newPassword, int newPasswordLength, String runtimeKey) {
        GenericResponse result;
        block9: {
            result = null;
            try {
                int returnCode;
                OtpCore.validateLength(otp, otpLength);
                OtpCore.validateLength(newPassword, newPasswordLength);
                DigipassActivator activator = MessageCodec.parse(recordStore, recordState);
                if (!activator.isActive()) {
                    activator.wipeSecrets();
                    result = new GenericResponse(-4031, activator.runtimeState.type, MessageCodec.serialize(activator));
                    break block9;
                }
                ValidationResponse validationResponse = OtpCore.checkOtp(otp, otpLength, activator, runtimeKey);
                if (validationResponse.getReturnCode() != 0) {
                    returnCode = validationResponse.getReturnCode();
                    result = new GenericResponse(returnCode, activator.runtimeState.type, MessageCodec.serialize(activator), validationResponse.getAttemptLeft());
                } else {
                    returnCode = OtpCore.checkInput(newPassword, newPasswordLength, activator);
                    if (returnCode != 0) {
                        result = new GenericResponse(returnCode, activator.runtimeState.type, MessageCodec.serialize(activator));
                    } else if (activator.deviceInfo.weakPasswordControl && (UtilitiesSDK.isBytePasswordWeak(newPassword) || Arrays.equals(newPassword, otp))) {
                        result = new GenericResponse(-4028, activator.runtimeState.type, MessageCodec.serialize(activator));
                    } else {
                        // Stored before the rotation, so a later checkOtp with the new password
                        // matches. checkOtp has already brought the status to 7, so the preloaded
                        // updateState inside rotateKeys only resets status fields.
                        OtpCore.storeCheckDigits(newPassword, activator);
                        byte[] sessionKey = OtpCore.deriveSessionKey(newPassword, activator, runtimeKey);
                        OtpCore.rotateKeys(activator, validationResponse.getEncryptionKey(), sessionKey, true);
                        activator.runtimeState.enabled = true;
                        result = new GenericResponse(0, activator.runtimeState.type, MessageCodec.serialize(activator));
                        UtilitiesSDK.resetBytesArray(sessionKey);
                    }
                }
                activator.wipeSecrets();
            }
            catch (CodecException ce) {
                int returnCode = ce.getErrorCode();
                result = new GenericResponse(returnCode);
            }
            catch (Exception e) {
                result = new GenericResponse(-4999, e);
            }
        }
        return result;
    }

    /**
     * Re-wraps the keys from one raw key to another after only a key-length check. Neither key is
     * checked against the record and the check digits are not touched.
     */
    public static GenericResponse updatePassword(byte[] recordStore, byte[] recordState, byte[] oldPassword, byte[] newPassword) {
        GenericResponse result;
        block8: {
            result = null;
            try {
                int returnCode = DigipassActivator.checkKeyLength(oldPassword);
                if (returnCode != 0) {
                    result = new GenericResponse(returnCode);
                    break block8;
                }
                returnCode = DigipassActivator.checkKeyLength(newPassword);
                if (returnCode != 0) {
                    result = new GenericResponse(returnCode);
                    break block8;
                }
                DigipassActivator activator = MessageCodec.parse(recordStore, recordState);
                if (!activator.isActive()) {
                    activator.wipeSecrets();
                    result = new GenericResponse(-4031, activator.runtimeState.type, MessageCodec.serialize(activator));
                    break block8;
                }
                OtpCore.rotateKeys(activator, oldPassword, newPassword, true);
                result = new GenericResponse(0, activator.runtimeState.type, MessageCodec.serialize(activator));
                activator.wipeSecrets();
            }
            catch (CodecException ce) {
                int returnCode = ce.getErrorCode();
                result = new GenericResponse(returnCode);
            }
            catch (Exception e) {
                result = new GenericResponse(-4999, e);
            }
        }
        return result;
    }

    // Decrypts the stored keys with oldKey and encrypts them again with newKey
    private static void rotateKeys(DigipassActivator activator, byte[] oldKey, byte[] newKey, boolean preloadKeys) {
        // Preloading runs updateState with oldKey as a non-empty response, so an older record's
        // keys are moved to the current format under that key before the rotation reads them.
        if (preloadKeys) {
            OtpCore.updateState(activator, null, 0, null, 0, oldKey, null);
        }
        // Both plain values are kept in staticVector and initialVector as well as being wrapped
        // again; both wraps use algorithm 3 in the same way.
        byte[] newEvent = UtilitiesSDK.decrypt((byte)3, (byte)2, oldKey, null, activator.runtimeState.dynamicVector).getOutputData();
        System.arraycopy(newEvent, 0, activator.runtimeState.staticVector, 0, 16);
        byte[] eventKey = UtilitiesSDK.decrypt((byte)3, (byte)2, oldKey, null, activator.runtimeState.encryptionKey).getOutputData();
        System.arraycopy(eventKey, 0, activator.runtimeState.initialVector, 0, 16);
        byte[] enEvent = UtilitiesSDK.encrypt((byte)3, (byte)2, newKey, null, newEvent).getOutputData();
        System.arraycopy(enEvent, 0, activator.runtimeState.dynamicVector, 0, 16);
        byte[] enEventKey = UtilitiesSDK.encrypt((byte)3, (byte)2, newKey, null, eventKey).getOutputData();
        System.arraycopy(enEventKey, 0, activator.runtimeState.encryptionKey, 0, 16);
        UtilitiesSDK.resetBytesArray(newEvent);
        UtilitiesSDK.resetBytesArray(eventKey);
    }

    /**
     * Error results carry no key and report zero attempts left, but still include the serialized
     * record with its current type.
     */
    private static ValidationResponse buildErrorResponse(int returnCode, DigipassActivator activator) {
        return new ValidationResponse(returnCode, activator.runtimeState.type, MessageCodec.serialize(activator), 0, null);
    }

    /**
     * Carries computeResult's outcome: the 16-byte key on success, or null with a nonzero code.
     */
    public static final class CodeResult
    extends DigipassResponse {
        byte[] payload;

        public CodeResult(int returnCode, byte[] payload) {
            super(returnCode);
            this.payload = payload;
        }
    }
}
