/*
 * Generates one-time response codes and derivation codes from a stored, checked record. Each
 * public entry point runs prepareInput first: it parses the record, checks the application and
 * password, verifies the caller's response code or takes a supplied key, decrypts the working key
 * into the record's runtime state, and validates challenge or callback input. buildResponse relies
 * on that decrypted key. It builds an 8-byte block from skip count, counter, clock or calendar,
 * mixes in the input through writeChunks, writeHeaderBlock or writeDataBlock and applyCipher, then
 * formats, splits and checksums the digits. Counters and flags change in place, so the record is
 * serialized into the response before wipeSecrets runs.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.DigipassSDKConstants;
import com.cyvevex.digipass.sdk.models.CodecException;
import com.cyvevex.digipass.sdk.models.DigipassRecordSource;
import com.cyvevex.digipass.sdk.models.KeySlot;
import com.cyvevex.digipass.sdk.models.MessageCodec;
import com.cyvevex.digipass.sdk.models.StatusFlags;
import com.cyvevex.digipass.sdk.responses.DigipassResponse;
import com.cyvevex.digipass.sdk.responses.GenerateDerivationCodeResponse;
import com.cyvevex.digipass.sdk.responses.GenerationResponse;
import com.cyvevex.digipass.sdk.responses.ValidationResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Produces OTP codes from a decoded Digipass initialization message.
 *
 * <p>The generator validates input, prepares application state, runs the transformation pipeline,
 * formats the output, and wraps the result in a response class.
 *
 */
public final class CodeGenerator implements DigipassSDKConstants, DigipassRecordSource {

    // Substitution table used by the calendar-mode permutation step.
    private static final int[] permutationTable = {
            146, 130, 85, 35, 144, 113, 34, 99, 55, 37, 254, 255, 250, 251, 252, 253, 89, 83, 6, 68,
            121, 117, 136, 19, 100, 54, 239, 234, 235, 236, 237, 238, 52, 70, 53, 33, 87, 39, 32, 101,
            119, 3, 218, 219, 220, 221, 222, 223, 16, 120, 129, 73, 132, 1, 50, 150, 17, 2, 203, 204,
            205, 206, 207, 202, 4, 36, 0, 84, 69, 114, 135, 9, 115, 131, 188, 189, 190, 191, 186, 187,
            118, 152, 18, 66, 56, 51, 148, 5, 145, 134, 173, 174, 175, 170, 171, 172, 40, 57, 104, 71,
            21, 86, 96, 23, 153, 7, 158, 159, 154, 155, 156, 157, 38, 24, 80, 116, 147, 137, 112, 97,
            49, 88, 143, 138, 139, 140, 141, 142, 22, 105, 48, 8, 67, 133, 103, 98, 149, 72, 122, 123,
            124, 125, 126, 127, 82, 102, 20, 41, 25, 151, 81, 64, 128, 65, 107, 108, 109, 110, 111,
            106, 229, 244, 163, 178, 193, 208, 233, 248, 167, 182, 92, 93, 94, 95, 90, 91, 245, 164,
            179, 194, 209, 224, 249, 168, 183, 198, 77, 78, 79, 74, 75, 76, 165, 180, 195, 210, 225,
            240, 169, 184, 199, 214, 62, 63, 58, 59, 60, 61, 181, 196, 211, 226, 241, 160, 185, 200,
            215, 230, 47, 42, 43, 44, 45, 46, 197, 212, 227, 242, 161, 176, 201, 216, 231, 246, 26,
            27, 28, 29, 30, 31, 213, 228, 243, 162, 177, 192, 217, 232, 247, 166, 11, 12, 13, 14, 15, 10
    };

    /**
     * Generates an OTP code from a stored record.
     *
     * @param recordData        the stored record
     * @param recordCheck       the record check data
     * @param timeOffset        time offset in seconds
     * @param applicationId     application identifier
     * @param password          the user password
     * @param dataToAppend      optional data hashed together with the generation input
     * @param concatenateFields {@code true} to hash all callback fields together
     * @return a {@link GenerationResponse}
     */
    public static GenerationResponse generate(
            byte[] recordData,
            byte[] recordCheck,
            long timeOffset, int applicationId,
            byte[] responseCode, int responseLength, byte[] encryptionKey,
            boolean useEncryptionKey, String macInput, boolean hasMacInput,
            String[] callbackInput, boolean hasCallbackData,
            String password, String dataToAppend, boolean concatenateFields,
            byte skipCount, boolean generateCheckDigit) {
        // Errors that carry their own code from the codec layer come back as that code. Any other
        // exception becomes return code -4999 with the exception attached, including bounds or
        // number-format failures raised inside the formatting helpers.
        try {
            // The length of the response code is checked before the record is parsed at all.
            OtpCore.validateLength(responseCode, responseLength);
            // The callback array is passed twice in effect: as callbackInput for validation, and
            // as the starting value of the generation input inside prepareInput.
            GenerationResult inputPreparationResult = prepareInput(recordData, recordCheck,
                    applicationId, responseCode, responseLength, encryptionKey, useEncryptionKey,
                    macInput, hasMacInput, callbackInput, hasCallbackData, dataToAppend,
                    concatenateFields, password, skipCount, generateCheckDigit);
            // On a failed preparation the response still carries the serial number, the serialized
            // state and the attempts left reported by the response-code check, but no code.
            if (0 != inputPreparationResult.getReturnCode()) {
                GenerationResponse generationResponse = new GenerationResponse(
                        inputPreparationResult.getReturnCode(),
                        inputPreparationResult.state.runtimeState.serialNumber,
                        MessageCodec.serialize(inputPreparationResult.state),
                        inputPreparationResult.attemptsLeft, null, null);
                // Wiping happens after serialize has already captured the state into the response.
                inputPreparationResult.state.wipeSecrets();
                return generationResponse;
            }
            // ignorePwdProtection is false here, unlike the derivation path, so computeDeviceId
            // may fold the password into the result.
            GenerationResponse code = buildResponse(inputPreparationResult.state, applicationId,
                    inputPreparationResult.values, password, timeOffset, false, skipCount);
            inputPreparationResult.state.wipeSecrets();
            return code;
        }
        catch (CodecException digipassCoreException) {
            int errorCode = digipassCoreException.getErrorCode();
            return new GenerationResponse(errorCode);
        } catch (Exception e) {
            GenerationResponse generationResponse = new GenerationResponse(-4999, e);
            return generationResponse;
        }
    }

    /**
     * Validates request preconditions and prepares state for OTP generation.
     *
     * @param responseCode the caller-supplied response code (used only when {@code useEncryptionKey} is false)
     * @param responseLength the byte length of {@code responseCode}
     * @param encryptionKey the caller-supplied encryption key (used only when {@code useEncryptionKey} is true)
     * @param useEncryptionKey {@code true} to use {@code encryptionKey} as the master key, {@code false} to derive it from {@code responseCode}
     * @param macInput the optional challenge string (may be {@code null} when {@code hasMacInput} is false)
     * @param hasMacInput {@code true} if {@code macInput} contains valid input
     * @param callbackInput the optional callback data strings (may be {@code null} when {@code hasCallbackData} is false)
     * @param hasCallbackData {@code true} if {@code callbackInput} contains valid data
     * @param dataToAppend optional data hashed together with the generation input (may be {@code null})
     * @param concatenateFields {@code true} to hash all callback fields together
     * @param password the user password used in generation (may be {@code null}/empty when not required)
     * @param skipCount the skip count, between 0 and 7
     * @param generateCheckDigit {@code true} to require checksum-enabled generation
     */
    private static GenerationResult prepareInput(byte[] recordData, byte[] recordCheck,
            int applicationId, byte[] responseCode, int responseLength, byte[] encryptionKey,
            boolean useEncryptionKey, String macInput, boolean hasMacInput,
            String[] callbackInput, boolean hasCallbackData, String dataToAppend,
            boolean concatenateFields, String password, byte skipCount,
            boolean generateCheckDigit) throws CodecException {

        // Starts as the raw callback fields. It keeps that value in non-concatenation callback
        // mode, is replaced by the challenge when there is no callback data, and is replaced by a
        // single hashed value when fields are concatenated or extra data is appended.
        String[] generationInput = callbackInput;
        DigipassActivator initMessage;
        // With a caller key, the record is parsed and checked against that key and the response
        // code is never verified. Without one, the response code is checked further down and
        // yields the key.
        if (useEncryptionKey) {
            initMessage = MessageCodec.parseChecked(recordData, recordCheck, encryptionKey);
            if (!initMessage.isActive()) {
                return new GenerationResult(-4031, initMessage, null, 0x00);
            }
            // The supplied key is handed to updateState with the parsed record before any
            // application checks run.
            OtpCore.updateState(initMessage, null, 0, null, 0, encryptionKey, null);
        } else {
            initMessage = MessageCodec.parse(recordData, recordCheck);
            if (!initMessage.isActive()) {
                return new GenerationResult(-4031, initMessage, null, 0x00);
            }
        }
        // Identifier 100 skips the range test. Otherwise valid identifiers run from 1 to
        // applicationCount, so with three applications the values 1, 2, 3 and 100 pass, while 0 or
        // 4 give -4032.
        if ((applicationId != 100) &&
                ((applicationId <= 0) || applicationId > initMessage.applicationCount)) {
            return new GenerationResult(-4032, initMessage, null, 0x00);
        }
        KeySlot deviceApplication = initMessage.findApplication(applicationId);
        // An inactive slot stops generation even when the record itself is active.
        if (!deviceApplication.active) {
            return new GenerationResult(-4033, initMessage, null, 0x00);
        }
        // This test runs before the response code is checked, so a missing password never spends
        // an attempt.
        if (initMessage.deviceInfo.passwordRequired && UtilitiesSDK.isNullOrEmpty(password)) {
            return new GenerationResult(-4064, initMessage, null, 0x00);
        }
        byte[] decryptionKey;
        if (!useEncryptionKey) {
            // checkOtp verifies the response code with the password. On failure its return code
            // and attempts left are passed straight through. On success it hands back the key that
            // unlocks the stored vectors.
            ValidationResponse authResultResponse =
                    OtpCore.checkOtp(responseCode, responseLength, initMessage, password);
            if (0 != authResultResponse.getReturnCode()) {
                return new GenerationResult(authResultResponse.getReturnCode(), initMessage, null,
                        authResultResponse.getAttemptLeft());
            }
            decryptionKey = authResultResponse.getEncryptionKey();
        } else {
            // Only the first 16 bytes of the caller key are copied. Clearing decryptionKey further
            // down then zeroes this copy and leaves the caller's array alone.
            decryptionKey = new byte[16];
            System.arraycopy(encryptionKey, 0, decryptionKey, 0, 16);
        }

        // The key slot is chosen by the same rules that applyCipher uses later: staticVector by
        // default, initialVector for dpPlus applications, and the password field when derivedKey
        // is 100. The two selections must stay in step.
        byte[] key = initMessage.runtimeState.staticVector;
        byte[] encryptedKey = initMessage.runtimeState.dynamicVector;
        if (deviceApplication.dpPlus) {
            key = initMessage.runtimeState.initialVector;
            encryptedKey = initMessage.runtimeState.encryptionKey;
        } else if (deviceApplication.derivedKey == 100) {
            key = initMessage.runtimeState.password;
            encryptedKey = initMessage.runtimeState.serialNumber;
        }

        // The matching encrypted field is decrypted with the verified key.
        byte[] decryptedKeys =
                UtilitiesSDK.decrypt((byte) 3, (byte) 2, decryptionKey, null, encryptedKey)
                        .getOutputData();
        // The first 16 decrypted bytes overwrite the chosen key slot in place, so the state now
        // holds the working key that buildResponse and applyCipher read.
        System.arraycopy(decryptedKeys, 0, key, 0, 16);
        // The decrypted buffer and the unlocking key are zeroed once the key slot holds the copy.
        UtilitiesSDK.resetBytesArray(decryptedKeys);
        UtilitiesSDK.resetBytesArray(decryptionKey);

        // The application mode doubles as the number of callback fields; the length checks below
        // use it as a field count.
        int digipassMode = deviceApplication.mode;
        GenerationResult result;
        // Input errors still pass through the checksum and skip count checks below.
        validation:
        {
            // Modes 2 and 3 both need a challenge or callback data, but report the missing input
            // with different codes (-4034 and -4038).
            if ((digipassMode == 2) && !hasMacInput && !hasCallbackData) {
                result = new GenerationResult(-4034, initMessage, null, 0x00);
                break validation;
            }
            if ((digipassMode == 3) && !hasMacInput && !hasCallbackData) {
                result = new GenerationResult(-4038, initMessage, null, 0x00);
                break validation;
            }
            String[] challengeInput = null;
            if (hasMacInput) {
                // A flag that promises a challenge but a null string is treated the same as
                // missing input.
                if (null == macInput) {
                    result = new GenerationResult(-4034, initMessage, null, 0x00);
                    break validation;
                }
                // The challenge length must lie between startValues[0] and maxValues[0] inclusive.
                // For example, with bounds 4 and 8 the challenge "AB" gives -4035.
                if ((macInput.length() < deviceApplication.startValues[0]) ||
                        (macInput.length() > deviceApplication.maxValues[0])) {
                    result = new GenerationResult(-4035, initMessage, null, 0x00);
                    break validation;
                }
                // The challenge must pass the same character rules as individual callback fields.
                if (!matchesFormat(deviceApplication, macInput)) {
                    result = new GenerationResult(-4044, initMessage, null, 0x00);
                    break validation;
                }
                // A valid challenge becomes a one-element input array. It is used only when no
                // callback data is present.
                challengeInput = new String[1];
                challengeInput[0] = macInput;
            }
            if (hasCallbackData) {
                if (null == callbackInput) {
                    result = new GenerationResult(-4036, initMessage, null, 0x00);
                    break validation;
                }
                // More fields than the mode allows are rejected. Fewer fields are handled per slot
                // further down.
                if (callbackInput.length > deviceApplication.mode) {
                    result = new GenerationResult(-4037, initMessage, null, 0x00);
                    break validation;
                }
                // In concatenation mode every field is checked for null, a 32000-character limit
                // and the fixed character set. The fields are then joined and hashed into a single
                // 16-hex-character value.
                if (concatenateFields) {

                    // Calculate total length of input data.
                    int dataLength = 0;
                    for (int fieldIndex = 0; fieldIndex < callbackInput.length; fieldIndex++) {
                        String currentField = callbackInput[fieldIndex];
                        if (null == currentField) {
                            result = new GenerationResult(-4038, initMessage, null, 0x00);
                            break validation;
                        }
                        if (currentField.length() > 32000) {
                            result = new GenerationResult(-4039, initMessage, null, 0x00);
                            break validation;
                        }
                        for (int charIndex = 0; charIndex < currentField.length(); charIndex++) {
                            // Only space, '%'..'?', 'A'..'Z', '_' and 'a'..'z' are accepted.
                            char currentChar = currentField.charAt(charIndex);
                            if ((currentChar < 0x20) ||
                                    (currentChar > 0x20) && (currentChar < 0x25) ||
                                    (currentChar > 0x3F) && (currentChar < 0x41) ||
                                    (currentChar > 0x5A) && (currentChar < 0x5F) ||
                                    (currentChar > 0x5F) && (currentChar < 0x61) ||
                                    (currentChar > 0x7A)) {
                                result = new GenerationResult(-4044, initMessage, null, 0x00);
                                break validation;
                            }
                        }
                        // The summed length only decides whether there is anything to hash.
                        dataLength += currentField.length();
                    }
                    // Use the concatenation mode.
                    if (0 != dataLength) {
                        // Only runs when at least one field is non-empty. For example, fields "AB"
                        // and "CD" become hashToCode("ABCD").
                        StringBuffer concatenatedData = new StringBuffer();
                        for (int fieldIndex = 0; fieldIndex < callbackInput.length;
                             fieldIndex++) {
                            concatenatedData.append(callbackInput[fieldIndex]);
                        }
                        generationInput = new String[1];
                        generationInput[0] = hashToCode(concatenatedData.toString());
                    } else {
                        // All-empty fields leave no input. buildResponse may then inject a single
                        // empty challenge.
                        generationInput = null;
                    }
                } else {
                    // Non-concatenation mode walks every slot the mode defines, not only the
                    // supplied fields.
                    boolean foundEmptyData = false;
                    for (int fieldIndex = 0; fieldIndex < deviceApplication.mode;
                         fieldIndex++) {
                        if (fieldIndex < callbackInput.length) {
                            String currentField = callbackInput[fieldIndex];
                            if (null == currentField) {
                                result = new GenerationResult(-4038, initMessage, null, 0x00);
                                break validation;
                            }
                            // Each field is bounded by its own slot's start and max values. For
                            // example, slot 1 with bounds 0 and 6 accepts "" but rejects
                            // "1234567".
                            if ((currentField.length() < deviceApplication.startValues[fieldIndex]) || (currentField.length() > deviceApplication.maxValues[fieldIndex])) {
                                result = new GenerationResult(-4039, initMessage, null, 0x00);
                                break validation;
                            }
                            if (!matchesFormat(deviceApplication, currentField)) {
                                result = new GenerationResult(-4044, initMessage, null, 0x00);
                                break validation;
                            }
                            // Empty fields may only appear at the end. For example, ["12", "",
                            // "34"] gives -4065, while ["12", "34", ""] passes.
                            if (foundEmptyData && !UtilitiesSDK.isNullOrEmpty(currentField)) {
                                result = new GenerationResult(-4065, initMessage, null, 0x00);
                                break validation;
                            }
                            // Once an empty field has been seen, any later non-empty field fails
                            // above. So this flag stays true from the first empty field onward.
                            foundEmptyData = UtilitiesSDK.isNullOrEmpty(currentField);
                        } else if (deviceApplication.startValues[fieldIndex] > 0) {
                            // A slot the caller left out is an error only when that slot has a
                            // minimum length above zero.
                            result = new GenerationResult(-4037, initMessage, null, 0x00);
                            break validation;
                        }
                    }
                    // Use the non-concatenation mode: the callback fields are used as given.
                }
            } else {
                // Without callback data the validated challenge, or null, becomes the generation
                // input.
                generationInput = challengeInput;
            }
            // Appended data applies on every path, including after a concatenation hash. It is
            // limited to 1024 characters.
            if (null != dataToAppend) {
                if (dataToAppend.length() > 1024) {
                    result = new GenerationResult(-4045, initMessage, null, 0x00);
                    break validation;
                }
                StringBuffer inputData = new StringBuffer();
                // The appended data is upper-cased and only the first input element follows it, so
                // any later callback fields are dropped. For example, "abc" with ["1234"] hashes
                // "ABC1234".
                inputData.append(dataToAppend.toUpperCase());
                if ((null != generationInput) && (generationInput.length != 0)) {
                    inputData.append(generationInput[0]);
                }

                generationInput = new String[1];
                generationInput[0] = hashToCode(inputData.toString());
            }
            // Success carries a return code of 0 and the final input array for buildResponse.
            result = new GenerationResult(0, initMessage, generationInput, 0x00);
        }
        // These two checks run after the validation block and replace any input error found there.
        if (generateCheckDigit && !deviceApplication.flags.supportsChecksum) {
            return new GenerationResult(-4080, initMessage, null, 0x00);
        }
        // The skip count must fit 0 to 7 because addChecksum adds it straight into the checksum
        // sum.
        if ((skipCount < 0) || (skipCount > 7)) {
            return new GenerationResult(-4081, initMessage, null, 0x00);
        }
        return result;

    }

    /**
     * Checks whether a field value matches the application's input format rules.
     *
     * @param prepared the prepared application runtime (encoding flags)
     * @param field    the user-provided value to check
     * @return {@code true} if the value conforms, {@code false} otherwise
     */
    private static boolean matchesFormat(KeySlot prepared, String field) {

        // Upper-case the value unless header or data mode is set.
        String normalizedField = field;
        final StatusFlags flags = prepared.flags;
        // Outside header and data mode the value is upper-cased first. That is why lowercase
        // letters pass the upper-case-only sets below, for example "1a" is accepted as hex.
        if (!flags.headerMode
                && !flags.dataMode) {
            normalizedField = field.toUpperCase();
        }

        for (int charIndex = 0; charIndex < normalizedField.length(); charIndex++) {
            final char currentChar = normalizedField.charAt(charIndex);
            // Neither header nor data mode.
            if (!flags.headerMode
                    && !flags.dataMode) {
                // Padded blocks or encodings 1 and 2 allow '%' to '?', 'A' to 'Z' and '_'. Every
                // other plain encoding accepts only 0 to 9 and A to F.
                if (flags.paddedBlocks
                        || flags.encodingType == 1L
                        || flags.encodingType == 2L) {
                    // Only '%'..'?', 'A'..'Z' and '_'.
                    if (currentChar < 0x25 || currentChar > 0x3F
                            && currentChar < 0x41 || currentChar > 0x5A
                            && currentChar != 0x5F) {
                        return false;
                    }
                } else {
                    // Only valid hex
                    if ((currentChar < 0x30 || currentChar > 0x39)
                            && (currentChar < 0x41 || currentChar > 0x46)) {
                        return false;
                    }
                }
            } else // header or data mode
            {
                // In header or data mode the original case is kept. Encoding 1 or data mode adds
                // 'a' to 'z' to the alphanumeric set, encoding 2 accepts hex in either case, and
                // anything else accepts digits only.
                if (flags.encodingType == 1L
                        || flags.dataMode) {
                    // Only '%'..'?', 'A'..'Z', '_' and 'a'..'z'.
                    if ((currentChar < 0x25 || currentChar > 0x3F)
                            && (currentChar < 0x41 || currentChar > 0x5A)
                            && (currentChar != 0x5F)
                            && (currentChar < 0x61 || currentChar > 0x7A)) {
                        return false;
                    }
                } else if (flags.encodingType == 2L) {
                    // Convert to upper case.
                    char fieldMin = Character.toUpperCase(currentChar);
                    // Only valid hex char.
                    if ((fieldMin < 0x30 || fieldMin > 0x39)
                            && (fieldMin < 0x41 || fieldMin > 0x46)) {
                        return false;
                    }
                } else {
                    if ((currentChar < 0x30 || currentChar > 0x39)) {
                        return false;
                    }
                }

            }
        }
        // An empty value passes every branch because the loop never runs. Length limits are
        // enforced by the callers.
        return (true);
    }

    /**
     * Hashes the API input and converts it into a 16-char hex string.
     */
    private static String hashToCode(String data) {
        // The folds below read up to index 31, so the hash output must be at least 32 bytes long.
        byte[] hashData = UtilitiesSDK.hash((byte) 3, data.getBytes()).getOutputData();
        // Bytes 16 to 31 are XORed onto bytes 0 to 15.
        xorInto(hashData, hashData, 16, 16);
        // Bytes 8 to 15, already folded once, are XORed onto bytes 0 to 7. This leaves an 8-byte
        // digest in the first eight bytes, which the substring turns into 16 hex characters.
        xorInto(hashData, hashData, 8, 8);
        return UtilitiesSDK.bytesToHexa(hashData).substring(0, 16);
    }

    /**
     * XORs {@code source} into {@code destination}.
     *
     * @param destination target segment to update
     * @param source      byte source
     * @param offset      source offset
     * @param length      number of bytes to combine
     */
    private static void xorInto(byte[] destination, byte[] source, int offset, int length) {
        for (int index = 0; index < length; index++) {
            // destination[i] ^= source[i + offset] for i below length. The same array may be both
            // source and destination, as in hashToCode, as long as the read range starts at or
            // after the written range.
            destination[index] ^= source[index + offset];
        }
    }

    /**
     * Executes the generation pipeline and final formatting.
     *
     * @param prepared prepared request data
     * @param generationInput final generation input
     * @param password the user password
     * @param timeOffset time offset in seconds
     * @param ignorePwdProtection passed on to the OTP value computation
     * @param skipCount the skip count
     */
    private static GenerationResponse buildResponse(DigipassActivator prepared, int applicationId,
            String[] generationInput, String password, long timeOffset,
            boolean ignorePwdProtection, byte skipCount) {
        KeySlot application = prepared.findApplication(applicationId);
        // These flags are the application's own object, so the changes made below persist into the
        // serialized record.
        final StatusFlags flags = application.flags;

        // Switch to chained or padded blocks when a field may be longer than 8 characters.
        if (!flags.paddedBlocks
                && flags.firstHalf) {
            // Counts the fields whose maximum length is 8 or less. For example, mode 2 with
            // maxValues 8 and 12 gives a count of 1, which differs from the mode, so the block
            // layout is widened.
            int shortFieldCount = 0;
            for (int index = 0; index < application.mode; index++) {
                if (application.maxValues[index] <= 8) {
                    shortFieldCount++;
                }
            }
            if (shortFieldCount != application.mode) {
                // Encodings 0 and 3 gain the second half and chaining if they did not have it.
                // Encodings 1 and 2 that already use the second half switch to padded blocks with
                // one zero separator and 0x0D pad nibbles. No encoding meets both tests.
                if ((flags.encodingType == 0L
                        || flags.encodingType == 3L)
                        && !flags.secondHalf) {
                    flags.secondHalf = true;
                    flags.chained = true;
                }
                if ((flags.encodingType == 1L
                        || flags.encodingType == 2L)
                        && flags.secondHalf) {
                    flags.paddedBlocks = true;
                    flags.zeroPadCount = 1;
                    flags.chained = true;
                    flags.padLow = 0x0D;
                    flags.padHigh = 0x0D;
                }
            }
        }

        // Derive the working key for the main application.
        if (!application.dpPlus
                && (application.derivedKey != 1
                && application.derivedKey != 100)
                && (
                prepared.deviceInfo.hashKeyDerivation
                        || prepared.deviceInfo.passwordRequired)) {
            // The key is derived only for applications that are not dpPlus and whose derivedKey is
            // neither 1 nor 100, and only when the device uses hash derivation or requires a
            // password.
            byte[] newKeyBytes;
            if (prepared.deviceInfo.passwordRequired) {

                // Ten serial number characters followed by the two-digit sequence value.
                StringBuffer mModeInput = new StringBuffer();
                // The first 10 characters of the device identifier are followed by the retries
                // value in at least two digits. For example, 7 becomes "07", while 123 stays three
                // digits.
                mModeInput.append(prepared.deviceInfo.deviceId.substring(0, 10));
                byte nonCeValue = prepared.runtimeState.retries;

                // If the current sequence value is smaller than 10, add a leading 0.
                if (nonCeValue < 10) {
                    mModeInput.append('0');
                }
                mModeInput.append(nonCeValue);
                byte[] mModeInputBytes = mModeInput.toString().getBytes();
                // The encrypted identifier string, keyed by the current staticVector, becomes the
                // new key material.
                newKeyBytes = SecureChannelCrypto.encryptBlock(prepared.runtimeState.staticVector,
                        mModeInputBytes);

            } else {
                // Hash of key, serial number and identifier.
                ByteArrayOutputStream hashDataStream = new ByteArrayOutputStream();
                // Hashes 38 bytes: the 16 key bytes, the first 10 identifier bytes and the first
                // 12 name bytes. A shorter identifier or name makes write throw, which generate
                // reports as -4999.
                hashDataStream.write(prepared.runtimeState.staticVector, 0, 16);
                hashDataStream.write(prepared.deviceInfo.deviceId.getBytes(), 0, 10);
                hashDataStream.write(application.name.getBytes(), 0, 12);
                byte[] hashDataBytes = hashDataStream.toByteArray();
                newKeyBytes =
                        UtilitiesSDK.hash((byte) 3, hashDataBytes).getOutputData();
                hashDataStream.reset();
                UtilitiesSDK.resetBytesArray(hashDataBytes);
            }

            // The first 16 bytes of the new material replace staticVector in place. That is the
            // slot applyCipher reads for these applications.
            System.arraycopy(newKeyBytes,
                    0, prepared.runtimeState.staticVector,
                    0,
                    16);
            UtilitiesSDK.resetBytesArray(newKeyBytes);
        }

        // The result may be null, which skips the XOR step below. With ignorePwdProtection true,
        // as in the derivation path, the password-protection handling is bypassed.
        byte[] pinToAddBytes =
                DigipassActivator.computeDeviceId(prepared, application,
                        password, ignorePwdProtection);

        // The working block lives in bytes 0 to 7. The 16-byte size leaves room for formatDigits,
        // which copies half of the array.
        byte[] rawCodeArray = new byte[16];
        // The caller offset shifts the clock used by the calendar and time steps. For example, -30
        // moves it back half a minute.
        long dwUtcTimeInSeconds = (System.currentTimeMillis() / 1000) + timeOffset;
        final StatusFlags currentFlags = application.flags;
        if (!currentFlags.dataMode) {
            // Applications with checksum support start from an encrypted block whose last byte is
            // the skip count, so each skip count yields a different code. isTimeWindowPhase true
            // keeps the extra round out of this step. Otherwise the block starts as zeros.
            if (currentFlags.supportsChecksum) {
                // Encrypt a block carrying the skip count.
                byte[] timeBlock = new byte[8];
                timeBlock[7] = skipCount;
                applyCipher(prepared, application, rawCodeArray, timeBlock, true);
            }
            // The first four bytes of the computeDeviceId value are XORed into bytes 4 to 7 of the
            // block.
            if (pinToAddBytes != null) {
                byte[] codeSecondWord = new byte[4];
                System.arraycopy(rawCodeArray, 4, codeSecondWord, 0, 4);
                xorInto(codeSecondWord, pinToAddBytes, 0, 4);
                System.arraycopy(codeSecondWord,
                        0, rawCodeArray, 4,
                        4);
            }
            // Chained, time-based applications that use the second word encrypt the block once
            // more before the clock is mixed in.
            if (currentFlags.chained) {
                if (currentFlags.timeBased) {
                    if (currentFlags.useSecondWord) {
                        byte[] pinProofTemp = new byte[8];
                        System.arraycopy(rawCodeArray, 0, pinProofTemp,
                                0, 8);
                        applyCipher(prepared, application, rawCodeArray, pinProofTemp, true);
                    }
                }
            }
        }
        byte bPosToProcess = 0;
        if (currentFlags.calendarMode) {
            byte[] calendarBytes = new byte[8];
            // Use the GMT timezone.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Set the calendar to the adjusted time.
            cal.setTime(new Date(dwUtcTimeInSeconds * 1000));
            // Year is counted from 1900, and month is moved from Calendar's 0-based value to
            // 1-based.
            int year = cal.get(Calendar.YEAR) - 1900;
            int month = cal.get(Calendar.MONTH) + 1;
            int date = cal.get(Calendar.DATE);
            int hour = cal.get(Calendar.HOUR_OF_DAY);  // returns 24 hour clock.
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);
            // Splits the hour into 36-second frames numbered 0 to 99. For example, 25:30 past the
            // hour gives (1500 + 30) / 36 = 42.
            int CurrentTimeFrame = ((minute * 60) + second) / 36;
            // Each field is stored as two BCD digits. For example, month 11 becomes 0x11 and hour
            // 9 becomes 0x09. Bytes 0 to 2 stay zero.
            calendarBytes[3] = (byte) (((year / 10) << 4) + (year % 10));
            calendarBytes[4] = (byte) (((month / 10) << 4) + (month % 10));
            calendarBytes[5] = (byte) (((date / 10) << 4) + (date % 10));
            calendarBytes[6] = (byte) (((hour / 10) << 4) + (hour % 10));
            calendarBytes[7] = (byte) (((CurrentTimeFrame / 10) << 4) + (CurrentTimeFrame % 10));
            // The second word takes month, day, hour and frame. The first word takes three zero
            // bytes and the year. Each copy overwrites what the block held.
            if (currentFlags.useSecondWord) {
                System.arraycopy(calendarBytes, 4, rawCodeArray, 4, 4);
            }
            if (currentFlags.useFirstWord) {
                System.arraycopy(calendarBytes, 0, rawCodeArray, 0, 4);
            }
            if (currentFlags.copyLastByte) {
                // Copies byte 6 (hour) over byte 7 (frame), so the code stays constant for the
                // whole hour.
                rawCodeArray[7] = rawCodeArray[6];
            }
            // The last block byte becomes the check byte. The calendar branch writes it into the
            // formatted result before permuting.
            bPosToProcess = rawCodeArray[7];
        } else {
            if (currentFlags.counterBased) {
                // The event counter advances before use and wraps after 32 bits. For example,
                // 4294967295 becomes 0.
                long convertedCounter = application.eventCounter + 1L;
                // Wrap around after 32 bits.
                if (4294967296L == convertedCounter) {
                    convertedCounter = 0;
                }
                if (!currentFlags.headerMode
                        && !currentFlags.dataMode) {
                    // In plain modes the low 32 bits of the new counter are XORed into bytes 0 to
                    // 3 in big-endian order.
                    byte[] counterBytes = ByteCodec.longToBytes(convertedCounter);
                    xorInto(rawCodeArray, counterBytes, 0, 4);
                }
                // The advanced counter is stored back in the application, so the serialized record
                // carries it even though header and data modes did not mix it in here.
                application.eventCounter = convertedCounter;
            }
            if (currentFlags.timeBased) {
                long timeStep;
                long timeCounter = currentFlags.timeStep;
                // In HMAC mode a step value above 7 divides the clock by 15 and then shifts by
                // step mod 8, giving periods of 15 * 2^(step mod 8) seconds. Smaller values shift
                // by step + 3, giving 8 * 2^step seconds. For example, step 9 gives 30-second
                // steps and step 2 gives 32.
                if (currentFlags.hmacMode) {
                    if (currentFlags.timeStep > 7) {
                        dwUtcTimeInSeconds = dwUtcTimeInSeconds / 15;
                        timeCounter = timeCounter % 8;
                    } else {
                        timeCounter = timeCounter + 3;
                    }
                    timeStep = dwUtcTimeInSeconds >> timeCounter;
                    // HMAC mode mixes the time step into bytes 0 to 3 in big-endian order. The
                    // other modes use bytes 4 to 7.
                    rawCodeArray[0] ^= (byte) ((timeStep >> 24) & 0xFF);
                    rawCodeArray[1] ^= (byte) ((timeStep >> 16) & 0xFF);
                    rawCodeArray[2] ^= (byte) ((timeStep >> 8) & 0xFF);
                    rawCodeArray[3] ^= (byte) (timeStep & 0xFF);
                } else if (currentFlags.dataMode) {
                    // Time step in seconds.
                    long stepSetting = currentFlags.timeStep;
                    // Data mode maps step settings 0 to 5 to 1, 8, 16, 30, 32 and 60 seconds. Any
                    // other setting falls back to 1 second.
                    if (stepSetting == 0L) {
                        timeStep = 1;
                    } else if (stepSetting == 1L) {
                        timeStep = 8;
                    } else if (stepSetting == 2L) {
                        timeStep = 16;
                    } else if (stepSetting == 3L) {
                        timeStep = 30;
                    } else if (stepSetting == 4L) {
                        timeStep = 32;
                    } else if (stepSetting == 5L) {
                        timeStep = 60;
                    } else {
                        timeStep = 1;
                    }
                    if (timeStep == 0) {
                        timeStep = 1;
                    }
                    timeStep = dwUtcTimeInSeconds / timeStep;
                    rawCodeArray[4] ^= (byte) ((timeStep >> 24) & 0xFF);
                    rawCodeArray[5] ^= (byte) ((timeStep >> 16) & 0xFF);
                    rawCodeArray[6] ^= (byte) ((timeStep >> 8) & 0xFF);
                    rawCodeArray[7] ^= (byte) (timeStep & 0xFF);
                } else {
                    // The default time step is 8 * 2^step seconds. For example, step 2 at clock
                    // 1000 gives 1000 >> 5 = 31.
                    timeStep = dwUtcTimeInSeconds >> (timeCounter + 3);
                    rawCodeArray[4] ^= (byte) ((timeStep >> 24) & 0xFF);
                    rawCodeArray[5] ^= (byte) ((timeStep >> 16) & 0xFF);
                    rawCodeArray[6] ^= (byte) ((timeStep >> 8) & 0xFF);
                    rawCodeArray[7] ^= (byte) (timeStep & 0xFF);
                }
                // The last decimal digit of the time step becomes the check byte. For example, 31
                // gives 1. Counter-only applications keep 0.
                bPosToProcess = (byte) (timeStep % 10);
            }
        }

        // Chained mode
        if (currentFlags.chained
                && (currentFlags.useFirstWord
                || currentFlags.timeBased
                || currentFlags.useSecondWord)
                && (currentFlags.paddedBlocks
                || currentFlags.firstHalf
                || currentFlags.secondHalf)) {
            // Chained layouts with any of the word or time options encrypt the 8-byte block once
            // more before the input is mixed in.
            byte[] chainTemp = new byte[8];
            System.arraycopy(rawCodeArray, 0, chainTemp,
                    0, 8);
            applyCipher(prepared, application, rawCodeArray, chainTemp, true);
        }
        // Records the real clock without the caller offset.
        application.timeCounter = System.currentTimeMillis() / 1000;

        // The CodeBlock keeps a reference to rawCodeArray, not a copy. So b64bResult below is the
        // same array, and any clearing or XOR on one shows in the other.
        CodeBlock CodeBlock = new CodeBlock(rawCodeArray, bPosToProcess);
        byte[] b64bResult = CodeBlock.bytes;

        final StatusFlags flags2 = application.flags;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // True for every block layout that folds input into the code block in writeChunks or
        // writeHeaderBlock.
        boolean firstChunk =
                flags2.firstHalf
                        || flags2.secondHalf
                        || flags2.paddedBlocks;

        // Inject an empty challenge if necessary.
        boolean injectVoidChallenge = firstChunk && (null == generationInput);

        // When those layouts have no input, one empty string is supplied instead, because
        // writeChunks and writeHeaderBlock read element 0.
        String[] tmpFixedChallengeTab = generationInput;

        if (injectVoidChallenge) {
            tmpFixedChallengeTab = new String[1];
            tmpFixedChallengeTab[0] = "";
        }


        // Data mode builds a free-form data block that applyCipher hashes together with the key.
        if (flags2.dataMode) {
            writeDataBlock(application, pinToAddBytes, b64bResult, tmpFixedChallengeTab,
                    byteArrayOutputStream);
        } else if (firstChunk) {

            if (flags2.hmacMode) {
                // HMAC mode writes the code block first and then clears it. The chunks that follow
                // therefore XOR the input into zeros and carry the input alone, and applyCipher
                // takes them as the HMAC key.
                byteArrayOutputStream.write(b64bResult, 0, 8);
                // Reset buffers.
                UtilitiesSDK.resetBytesArray(b64bResult);
            }
            if (flags2.headerMode) {
                writeHeaderBlock(application, tmpFixedChallengeTab, byteArrayOutputStream);
            } else {
                writeChunks(prepared, application, b64bResult, byteArrayOutputStream,
                        tmpFixedChallengeTab);
            }
        } else {
            // Layouts without input encrypt just the code block. It is written out and then
            // cleared, so applyCipher receives it only through the stream.
            byteArrayOutputStream.write(b64bResult, 0, 8);
            // Reset buffers.
            UtilitiesSDK.resetBytesArray(b64bResult);

        }

        byte[] dataBytes = byteArrayOutputStream.toByteArray();
        // Reset buffers.
        UtilitiesSDK.resetBytesArray(pinToAddBytes);
        // The cipher result overwrites b64bResult, which is also rawCodeArray. isTimeWindowPhase
        // false lets the extra round apply.
        applyCipher(prepared, application, b64bResult, dataBytes, false);
        // Reset buffers.
        UtilitiesSDK.resetBytesArray(dataBytes);

        // Fold the two halves.
        final StatusFlags currentFlags2 = application.flags;
        // Folds the second word into the first, e.g. byte 0 becomes byte 0 XOR byte 4.
        if (currentFlags2.foldHalves) {
            b64bResult[0] ^= b64bResult[4];
            b64bResult[1] ^= b64bResult[5];
            b64bResult[2] ^= b64bResult[6];
            b64bResult[3] ^= b64bResult[7];
        }

        byte[] responseBytes;
        // Option 2 without either output flag takes the formatted digits as they are, with no time
        // or counter digit inserted.
        if (application.option == 2
                && !currentFlags2.outputFirst
                && !currentFlags2.outputSecond) {
            responseBytes = formatDigits(application, b64bResult);
        }
        // Calendar mode.
        else if (currentFlags2.calendarMode) {
            // These XORs land in b64bResult as well, since both names refer to one array, so they
            // change the block that formatDigits receives.
            rawCodeArray[2] ^= rawCodeArray[0];
            rawCodeArray[3] ^= rawCodeArray[1];
            rawCodeArray[4] ^= rawCodeArray[6];
            rawCodeArray[5] ^= rawCodeArray[7];

            responseBytes = formatDigits(application, b64bResult);
            if (application.option == 2) {
                // For option 2 the formatted bytes move two places left, dropping the first two.
                System.arraycopy(responseBytes, 2, responseBytes, 0, 8);
            }
            // The check byte taken from the calendar block goes into position 6 before the
            // permutation mixes bytes 4 to 6.
            responseBytes[6] = CodeBlock.checkByte;
            // Permutation function.
            permuteBytes(responseBytes);
        }

        else {
            responseBytes = formatDigits(application, b64bResult);

            // A time-based application without option 2, or with outputFirst, carries the time
            // check digit in the first position.
            boolean writeCRC = (application.flags.timeBased)
                    && ((application.option != 2)
                    || (currentFlags2.outputFirst));

            if (writeCRC) {
                final StatusFlags currentFlags3 = application.flags;
                // Option 1 puts the check value in the high nibble of byte 0, which becomes the
                // first hex character after splitting. Option 0 writes it as an ASCII digit. For
                // example, 3 becomes '3'.
                int crcValue = CodeBlock.checkByte;
                if (application.option == 1) {
                    responseBytes[0] = (byte)
                            (((responseBytes[0] & 0x0F) + (crcValue << 4)));
                } else if (application.option == 0) {
                    responseBytes[0] = (byte)
                            (crcValue + '0');
                } else if (application.option == 2 &&
                        currentFlags3.outputFirst) {
                    responseBytes[0] = (byte)
                            Integer.toString(crcValue).charAt(0);
                }
            }

            // Counter-based applications put the last decimal digit of the event counter in the
            // second position. For example, counter 57 gives 7, so with option 1 and time check 5
            // byte 0 becomes 0x57.
            if (currentFlags2.counterBased
                    && ((application.option != 2) || (currentFlags2.outputSecond))) {
                final StatusFlags currentFlags3 = application.flags;
                int crcValue = (byte) (application.eventCounter % 10);
                if (application.option == 1) {
                    responseBytes[0] = (byte)
                            ((responseBytes[0] & 0xF0) + crcValue);
                } else if (application.option == 0) {
                    responseBytes[1] = (byte)
                            (crcValue + '0');
                } else if (application.option == 2 &&
                        currentFlags3.outputSecond) {
                    responseBytes[1] = (byte)
                            Integer.toString(crcValue).charAt(0);
                }
            }
        }
        // Reset buffers.
        UtilitiesSDK.resetBytesArray(b64bResult);
        // The formatted bytes are split into the code shown to the user and the second part
        // returned as the hex result.
        ByteCodec byteCodecResult = splitBytesResult(application, responseBytes);
        // Reset buffers.
        UtilitiesSDK.resetBytesArray(responseBytes);

        // Passed as 0 in the slot that the failure path uses for attempts left.
        int additionalData = 0;

        // The checksum comes before the check digit, so the check digit covers the checksum
        // character.
        String finalResult = addChecksum(byteCodecResult.first, skipCount, application);

        finalResult = appendCheckDigit(application, finalResult);
        String strHexResult = byteCodecResult.second;

        // Return the result.
        return new GenerationResponse(
                0,
                prepared.runtimeState.serialNumber,
                MessageCodec.serialize(prepared),
                additionalData,
                finalResult,
                strHexResult);
    }

    /**
     * Writes the data block used in data mode.
     *
     * @param application - decoded application
     * @param pinToAddBytes - pin proof bytes
     * @param b64bResult - base result block
     * @param callbackInput - formatted callback values
     * @param byteArrayOutputStream - output stream receiving the data block
     */
    private static void writeDataBlock(KeySlot application, byte[] pinToAddBytes,
            byte[] b64bResult, String[] callbackInput,
            ByteArrayOutputStream byteArrayOutputStream) {
        // Writes the parts in a fixed order: the 8 block bytes when time-based, then 4 counter
        // bytes when counter-based, then the computeDeviceId value or 4 zero bytes when
        // useSecondWord is set, then the fields.
        final StatusFlags flags2 = application.flags;
        if (flags2.timeBased) {
            byteArrayOutputStream.write(b64bResult, 0, 8);
        }
        if (flags2.counterBased) {
            byte[] dwCounterBytes = ByteCodec.longToBytes(application.eventCounter);
            byteArrayOutputStream.write(dwCounterBytes, 0, 4);
            // Reset buffers.
            UtilitiesSDK.resetBytesArray(dwCounterBytes);

        }
        if (flags2.useSecondWord) {
            if (null != pinToAddBytes) {
                // The whole computeDeviceId value is written, whatever its length.
                byteArrayOutputStream.write(pinToAddBytes, 0, pinToAddBytes.length);
            } else {
                byteArrayOutputStream.write(new byte[4], 0, 4);
            }
        }
        // At most 8 fields are written. A missing input or entry ends the list like an empty one.
        for (int index = 0; (index < 8) && (index < application.mode)
                && (null != callbackInput) && (index < callbackInput.length); index++) {
            // For example, fields "AB" and "CD" are written as 'A', 'B', 0, 'C', 'D'.
            if (callbackInput[index].getBytes().length > 0) {
                // Fields are separated by binary zeros.
                if (index != 0) {
                    byteArrayOutputStream.write(0);
                }
                byteArrayOutputStream.write(callbackInput[index].getBytes(),
                        0, callbackInput[index].getBytes().length);
            } else {
                break;
            }
        }
    }

    /**
     * Writes the header block used in header mode.
     *
     * @param application - decoded application
     * @param callbackInput - formatted callback values
     * @param byteArrayOutputStream - output stream receiving the generated header block
     */
    private static void writeHeaderBlock(KeySlot application, String[] callbackInput,
            ByteArrayOutputStream byteArrayOutputStream) {
        final StatusFlags flags2 = application.flags;
        // The header text joins fixed decoded strings with the code length, a counter marker, 'A'
        // or 'N' for the encoding, a two-digit maximum field length and, for time-based
        // applications, a period label.
        StringBuffer header = new StringBuffer();
        header.append(UtilitiesSDK.xsVUhL4q6C("22951A54294C7664BD77F5FD2FD956378E"));
        header.append(application.length);
        header.append(UtilitiesSDK.xsVUhL4q6C(flags2.counterBased ? "57956544" : "5787"));
        header.append(flags2.encodingType == 1L ? 'A' : 'N');
        byte maxLength = application.maxValues[0];
        // Keeps the maximum length at two digits. For example, 8 is written as "08".
        if (maxLength < 10) {
            header.append('0');
        }
        header.append(maxLength);
        if (flags2.timeBased) {
            long frequency = flags2.timeStep;
            long period;
            // Step values above 7 give 15 << (step mod 8) seconds, values below 3 give 8 << step,
            // and 3 to 7 give 0, which selects a fixed label. For example, 9 gives 30 and 2 gives
            // 32.
            if (frequency > 7) {
                period = 15 << (int) (frequency % 8);
            } else if (frequency < 3) {
                period = 8L << (int) frequency;
            } else {
                period = 0L;
            }
            // Periods under a minute are written in seconds and longer ones in whole minutes, each
            // followed by its own fixed suffix. For example, 120 seconds is written as "2" plus
            // the minute suffix.
            String bTimeStep = period == 0L ? UtilitiesSDK.xsVUhL4q6C("52E977")
                    : period < 60L ? period + UtilitiesSDK.xsVUhL4q6C("3E")
                    : period / 60L + UtilitiesSDK.xsVUhL4q6C("20");
            header.append(UtilitiesSDK.xsVUhL4q6C("4082"));
            header.append(bTimeStep);
        }
        String strivTable = header.toString();

        // The header text is followed by one zero byte before the binary part.
        byteArrayOutputStream.write(strivTable.getBytes(), 0, strivTable.length());
        // Start writing binaries.
        byteArrayOutputStream.write(0);
        // Add 4 * 0 and the counter.
        byte[] dwCounterBytes;
        // Counter-based applications add four zero bytes and then the 4-byte big-endian counter.
        if (flags2.counterBased) {
            dwCounterBytes = ByteCodec.longToBytes(application.eventCounter);
            for (int i = 0; i < 4; i++) {
                byteArrayOutputStream.write(0);
            }
            byteArrayOutputStream.write(dwCounterBytes, 0, 4);
        }
        // Last 16 bytes are the coded first field.
        byte[] liblid16Bytes;
        // Only the first field is encoded. Later fields have no effect on the header block.
        String descriptorB = callbackInput[0];
        if (flags2.encodingType == 0) {
            // numerical value
            if (descriptorB.length() > 16) {
                liblid16Bytes = null;
            } else if (descriptorB.length() == 0) {
                // An empty numeric field is written as 16 zero bytes.
                liblid16Bytes = new byte[16];
            } else {
                // The decimal value is converted to hex and packed left-aligned into 16 bytes. For
                // example, "255" becomes 0xFF; "5" becomes "05"; "256" becomes "100", which is
                // padded on the right to "1000", giving 0x10 0x00.
                BigInteger bigInteger = new BigInteger(descriptorB, 10);
                String converted = bigInteger.toString(16).toUpperCase();
                if (converted.length() == 1) {
                    converted = '0' + converted;
                }
                if (converted.length() % 2 != 0) {
                    converted = converted + '0';
                }
                byte[] from16 = UtilitiesSDK.hexaToBytes(converted);
                liblid16Bytes = new byte[16];
                System.arraycopy(from16, 0, liblid16Bytes, 0, from16.length);
            }
        } else {
            // alphanumerical value
            liblid16Bytes = new byte[16];
            // Alphanumeric fields are copied as raw bytes and padded with zeros to 16 bytes.
            System.arraycopy(descriptorB.getBytes(), 0, liblid16Bytes, 0, descriptorB.length());
        }
        byteArrayOutputStream.write(liblid16Bytes, 0, liblid16Bytes.length);
        // Add trailing bytes.
        int delta = 128 - liblid16Bytes.length;
        // After the 16 field bytes, 112 zero bytes pad the field area to 128 bytes.
        for (int i = 0; i < delta; i++) {
            byteArrayOutputStream.write(0);
        }
        // Time-based applications end with four zero bytes and a repeat of the first four bytes
        // written.
        if (flags2.timeBased) {
            for (int i = 0; i < 4; i++) {
                byteArrayOutputStream.write(0);
            }
            // Repeat the first 4 bytes of the stream.
            byteArrayOutputStream.write(byteArrayOutputStream.toByteArray(), 0, 4);
        }
    }

    /**
     * Writes the challenge data as 8-byte chunks.
     *
     * @param application          - decoded application
     * @param b64bResult           - base result block
     * @param byteArrayOutputStream - output stream receiving generated chunks
     * @param callbackInput        - formatted callback values
     */
    private static void writeChunks(DigipassActivator prepared, KeySlot application,
                                     byte[] b64bResult, ByteArrayOutputStream byteArrayOutputStream,
                                     String[] callbackInput) {
        final StatusFlags flags = application.flags;
        // Holds bytes left over after the last full 8-byte block, so the next field continues the
        // same block.
        byte[] codeRemainder = new byte[8];
        int lastBlockLength = 0;
        // Each full block is XORed into b64bResult, written, and b64bResult is then cleared. Only
        // the first block carries the code block; later blocks carry plain input, and applyCipher
        // chains them.
        for (int i = 0; i < callbackInput.length; i++) {
            String currentChallenge = callbackInput[i];
            // Empty fields after the first one are skipped.
            if (UtilitiesSDK.isNullOrEmpty(currentChallenge)) {
                if (i != 0) {
                    continue;
                }
                currentChallenge = "";
            }
            // Fields are upper-cased here, which hexDigitValue relies on for letters.
            currentChallenge = currentChallenge.toUpperCase();
            // Room for up to seven leftover bytes plus the field and its padding.
            byte[] result = new byte[32];
            if (flags.paddedBlocks) {
                // Bytes left over from the previous field come first.
                System.arraycopy(codeRemainder, 0, result, 0, lastBlockLength);
                System.arraycopy(currentChallenge.getBytes(), 0, result, lastBlockLength,
                        currentChallenge.length());

                int processedChallengeLength = lastBlockLength + currentChallenge.length();

                int alignmentCompensation;
                // The last field, or one followed by an empty field, is padded to a multiple of 8
                // with the byte (padHigh << 4) + padLow. For example, 5 bytes get three pad bytes,
                // 0xDD each when both nibbles are 0x0D.
                if (i == callbackInput.length - 1 || UtilitiesSDK.isNullOrEmpty(callbackInput[i + 1])) {
                    // Last field: pad up to a multiple of 8.
                    alignmentCompensation = 0;
                    while ((processedChallengeLength + alignmentCompensation)
                            % 8 != 0) {
                        result[processedChallengeLength + alignmentCompensation] =
                                (byte) ((flags.padHigh << 4) + flags.padLow);
                        alignmentCompensation++;
                    }
                    // Only an empty first field qualifies: one whole block of pad nibbles is then
                    // produced, so an empty challenge still yields a data block.
                    boolean computeCbcStep =
                            !flags.hmacMode &&
                                    !flags.calendarMode
                                    && (flags.useTripleDes ||
                                    flags.tripleStep ||
                                    (!application.extraRound))
                                    && flags.chained;
                    // Only for an empty first field.
                    computeCbcStep &=
                            (i == 0) && (processedChallengeLength == 0);
                    if (computeCbcStep) {
                        // Fill a whole block with pad nibbles.
                        for (int byteIndex = currentChallenge.length(); byteIndex < 16; byteIndex++) {
                            if ((byteIndex & 0x1) == 0x1) {
                                result[byteIndex >> 1] +=
                                        (flags.padLow);
                            } else {
                                result[byteIndex >> 1] = (byte)
                                        ((byte) (flags.padLow) << 4);
                            }
                        }
                        alignmentCompensation = 8;
                    }
                } else {
                    // A field that is not last gets zeroPadCount zero bytes as a separator before
                    // the next field; padded layouts set that count to 1.
                    for (alignmentCompensation = 0; alignmentCompensation < flags.zeroPadCount;
                         alignmentCompensation++) {
                        result[alignmentCompensation + processedChallengeLength] = 0;
                    }
                }
                processedChallengeLength += alignmentCompensation;
                // The remainder after padding decides what carries over. For example, 13 bytes
                // give one written block and 5 kept bytes.
                lastBlockLength = processedChallengeLength % 8;
                while (processedChallengeLength >= 8) {
                    for (int j = 0; j < 8; j++) {
                        b64bResult[j] ^= result[j];
                    }
                    // Moves the bytes after the written block to the front for the next pass.
                    for (int j = 8; j < processedChallengeLength; j++) {
                        result[j - 8] = result[j];
                    }
                    processedChallengeLength -= 8;
                    // write the bytes.
                    byteArrayOutputStream.write(b64bResult, 0, 8);
                    // Reset buffers.
                    UtilitiesSDK.resetBytesArray(b64bResult);

                }
                // Keep the incomplete block for the next field.
                if (lastBlockLength != 0) {
                    // Only the unfinished tail is kept; its length equals lastBlockLength at this
                    // point.
                    System.arraycopy(result, 0, codeRemainder, 0, processedChallengeLength);
                }
                // Makes sure the stream holds at least one block, even when this field produced no
                // full block and nothing is pending.
                if (byteArrayOutputStream.size() == 0 && lastBlockLength == 0) {
                    byteArrayOutputStream.write(b64bResult, 0, 8);
                    // Reset buffers.
                    UtilitiesSDK.resetBytesArray(b64bResult);

                }
            } else {
                if (flags.firstHalf
                        || flags.secondHalf) {
                    // Encode the challenge into 16 nibbles.
                    byte[] currentChallengeBytes = currentChallenge.getBytes();
                    result = new byte[16];

                    // Encoding 0 packs hex digits from the left and pads the remaining nibbles.
                    // Encoding 3 right-aligns them after leading pad nibbles. Encodings 1 and 2
                    // take the low six bits of up to 8 bytes. For example, encoding 0 with "12AB"
                    // and padLow 0xF gives 0x12 0xAB then 0xFF bytes.
                    int encodingType = (int) flags.encodingType;
                    switch (encodingType) {
                        case 0:
                            for (int j = 0; j < currentChallengeBytes.length; j++) {
                                result[j >> 1] ^=
                                        hexDigitValue(currentChallengeBytes[j], j);
                            }
                            // Pad the remaining nibbles.
                            for (int j = currentChallengeBytes.length;
                                 j < 16;
                                 j++) {
                                result[j >> 1] ^= nibbleFor(flags, j);
                            }
                            break;

                        case 1:
                            // Encoding 1 pads with bytes whose two nibbles are both padLow.
                            byte preparedNibble = (byte) (flags.padLow << 4);
                            xorPadded(result, currentChallengeBytes, flags, preparedNibble);
                            break;
                        case 2:
                            // Encoding 2 pads with '0' (0x30) ORed with padLow.
                            xorPadded(result, currentChallengeBytes, flags, ((byte) '0'));
                            break;

                        case 3:
                            // For example, "12" gives 14 leading pad nibbles and 0x12 in byte 7.
                            int lengthDif =
                                    16 - currentChallengeBytes.length;
                            for (int j = 0; j < lengthDif; j++) {
                                result[j >> 1] ^= nibbleFor(flags, j);
                            }
                            for (int j = lengthDif; j < 16; j++) {
                                result[j >> 1] ^=
                                    hexDigitValue(currentChallengeBytes[j - lengthDif], j);
                            }
                            break;
                    }
                }

                // The first half mixes encoded bytes 0 to 3 into the block and the second half
                // mixes bytes 4 to 7. A layout with both flags mixes all eight bytes.
                if (flags.firstHalf) {
                    b64bResult[0] ^= result[0];
                    b64bResult[1] ^= result[1];
                    b64bResult[2] ^= result[2];
                    b64bResult[3] ^= result[3];
                }
                if (flags.secondHalf) {
                    b64bResult[4] ^= result[4];
                    b64bResult[5] ^= result[5];
                    b64bResult[6] ^= result[6];
                    b64bResult[7] ^= result[7];
                }
                // In nibble layouts each field makes its own block, written and then cleared.
                byteArrayOutputStream.write(b64bResult, 0, 8);
                // Reset buffers.
                UtilitiesSDK.resetBytesArray(b64bResult);
            }

        }
        // Final step of the CBC mode.
        boolean computeCbcStep =
                (flags.chained) &&
                        (flags.paddedBlocks ||
                                flags.firstHalf ||
                                flags.secondHalf) &&
                        (flags.useTripleDes ||
                                flags.tripleStep ||
                                (!application.extraRound));

        // Encrypts a zero block, doubles it in the 64-bit binary field (shift left one bit, XOR
        // 0x1B into the last byte when the top bit falls off), and XORs the result into the last
        // written block. For example, 0x80 followed by seven zeros becomes seven zeros followed by
        // 0x1B.
        if (computeCbcStep) {
            // Encrypt an empty block.
            byte[] lastCipher = new byte[8];
            // The same array serves as input and output; the non-HMAC path copies the input into
            // the output before encrypting, so this works in place.
            applyCipher(prepared, application, lastCipher, lastCipher, false);
            // Shift the block left by one bit.
            byte carry = (byte) (lastCipher[0] & 0x80);
            // The eight bytes are read big-endian into one long so that one shift moves every bit
            // across byte borders.
            long inCBCFinal = ((long) (lastCipher[0] & 0xFF) << 56)
                    + ((long) (lastCipher[1] & 0xFF) << 48)
                    + ((long) (lastCipher[2] & 0xFF) << 40)
                    + ((long) (lastCipher[3] & 0xFF) << 32)
                    + ((long) (lastCipher[4] & 0xFF) << 24)
                    + ((long) (lastCipher[5] & 0xFF) << 16)
                    + ((long) (lastCipher[6] & 0xFF) << 8)
                    + (lastCipher[7] & 0xFF);

            inCBCFinal <<= 1;
            // Write back these bytes from the long value.
            lastCipher[0] = (byte) (inCBCFinal >> 56);
            lastCipher[1] = (byte) (inCBCFinal >> 48);
            lastCipher[2] = (byte) (inCBCFinal >> 40);
            lastCipher[3] = (byte) (inCBCFinal >> 32);
            lastCipher[4] = (byte) (inCBCFinal >> 24);
            lastCipher[5] = (byte) (inCBCFinal >> 16);
            lastCipher[6] = (byte) (inCBCFinal >> 8);
            lastCipher[7] = (byte) (inCBCFinal);
            // Apply the carry if necessary.
            if (carry != 0) {
                lastCipher[7] ^= 0x1B;
            }

            // The stream is rebuilt with its last 8 bytes replaced by the XORed block.
            byte[] allBytes = byteArrayOutputStream.toByteArray();
            // Get the last 8 bytes.
            byte[] lastEightBytes = new byte[8];
            System.arraycopy(allBytes, allBytes.length - 8, lastEightBytes, 0, 8);
            // Compute the XOR.
            xorInto(lastEightBytes, lastCipher, 0, 8);
            byteArrayOutputStream.reset();
            byteArrayOutputStream.write(allBytes, 0, allBytes.length - 8);
            byteArrayOutputStream.write(lastEightBytes, 0, 8);
        }
    }

    /**
     * Returns the pad nibble for the given nibble index, shifted high for even indexes.
     */
    private static byte nibbleFor(StatusFlags flags, int index) {
        byte padLow;
        // Even indexes are the high nibble of a byte and odd ones the low nibble. For example,
        // padLow 0xD gives 0xD0 or 0x0D, and XORing both into a zero byte gives 0xDD.
        if ((index & 0x1) == 0x0) {
            padLow = (byte) (flags.padLow << 4);
        } else {
            // Odd nibble.
            padLow = (byte) (flags.padLow);
        }
        return padLow;
    }

    /**
     * XORs the low six bits of up to eight source bytes into destination, then XORs the
     * remaining destination bytes up to eight with the pad value.
     */
    private static void xorPadded(byte[] destination, byte[] source, StatusFlags flags,
                                                    byte padHigh) {
        // Only the low six bits of each byte are kept, and at most 8 bytes are taken. For example,
        // 'A' (0x41) becomes 0x01.
        for (int j = 0; j < source.length; j++) {
            destination[j] ^= (byte) ((source[j]) & 0x3F);
            if (j == 7) {
                break;
            }
        }
        // Source bytes shorter than 8 leave room that is filled with the pad byte. A source of 8
        // or more bytes skips this loop.
        for (int j = source.length; j < 8; j++) {
            destination[j] ^=
                (byte) (padHigh |
                    (flags.padLow));
        }
    }

    /**
     * Computes the cipher block for the application key.
     *
     * <p>Data mode hashes key and data; HMAC mode truncates an HMAC; otherwise the data is
     * processed in 8-byte blocks, each block encrypted and XORed with the next one.
     *
     * @param initMessage       - the prepared record holding the keys
     * @param result            - output block, overwritten
     * @param responseCode      - input data
     * @param isTimeWindowPhase - {@code true} to skip the extra round
     */
    private static void applyCipher(DigipassActivator initMessage, KeySlot application, byte[] result, byte[] responseCode, boolean isTimeWindowPhase) {
        final StatusFlags flags = application.flags;
        // The key slot is chosen by the same rules prepareInput used when it stored the decrypted
        // key.
        byte[] key = initMessage.runtimeState.staticVector;
        if (application.dpPlus) {
            key = initMessage.runtimeState.initialVector;
        } else if (application.derivedKey == 100) {
            key = initMessage.runtimeState.password;
        }

        if (flags.dataMode) {
            // Key and data are joined and zero-filled to at least 32 bytes before hashing.
            int dataLength = key.length + responseCode.length;
            byte[] tmp = new byte[dataLength < 32 ? 32 : dataLength];
            System.arraycopy(key, 0, tmp, 0, key.length);
            System.arraycopy(responseCode, 0, tmp, key.length,
                    responseCode.length);

            byte[] dwBHash = UtilitiesSDK.hash((byte) 4, tmp).getOutputData();
            UtilitiesSDK.resetBytesArray(tmp);
            byte[] result2 = new byte[4];
            tmp = new byte[32];
            // The hash output must be at least 32 bytes, because all 32 are copied and summed.
            System.arraycopy(dwBHash, 0, tmp, 0, 32);

            // Sum of the eight 32-bit words of the hash.
            long dwBHashLong = (((long) (tmp[0] & 0xFF) << 24) |
                    ((long) (tmp[1] & 0xFF) << 16) |
                    ((long) (tmp[2] & 0xFF) << 8) |
                    (tmp[3] & 0xFF)) +
                    (((long) (tmp[4] & 0xFF) << 24) |
                            ((long) (tmp[5] & 0xFF) << 16) |
                            ((long) (tmp[6] & 0xFF) << 8) |
                            (tmp[7] & 0xFF)) +

                    (((long) (tmp[8] & 0xFF) << 24) |
                            ((long) (tmp[9] & 0xFF) << 16) |
                            ((long) (tmp[10] & 0xFF) << 8) |
                            (tmp[11] & 0xFF)) +

                    (((long) (tmp[12] & 0xFF) << 24) |
                            ((long) (tmp[13] & 0xFF) << 16) |
                            ((long) (tmp[14] & 0xFF) << 8) |
                            (tmp[15] & 0xFF)) +

                    (((long) (tmp[16] & 0xFF) << 24) |
                            ((long) (tmp[17] & 0xFF) << 16) |
                            ((long) (tmp[18] & 0xFF) << 8) |
                            (tmp[19] & 0xFF)) +

                    (((long) (tmp[20] & 0xFF) << 24) |
                            ((long) (tmp[21] & 0xFF) << 16) |
                            ((long) (tmp[22] & 0xFF) << 8) |
                            (tmp[23] & 0xFF)) +

                    (((long) (tmp[24] & 0xFF) << 24) |
                            ((long) (tmp[25] & 0xFF) << 16) |
                            ((long) (tmp[26] & 0xFF) << 8) |
                            (tmp[27] & 0xFF)) +

                    (((long) (tmp[28] & 0xFF) << 24) |
                            ((long) (tmp[29] & 0xFF) << 16) |
                            ((long) (tmp[30] & 0xFF) << 8) |
                            (tmp[31] & 0xFF));
            // Only the low 32 bits of the sum survive, in big-endian order. For example, a sum of
            // 0x100000005 gives 00 00 00 05.
            byte[] sumBytes = ByteCodec.longToBytes(dwBHashLong);
            System.arraycopy(sumBytes, 0, result2, 0, 4);
            UtilitiesSDK.resetBytesArray(tmp);
            UtilitiesSDK.resetBytesArray(sumBytes);
            UtilitiesSDK.resetBytesArray(dwBHash);

            // Write back the new result.
            UtilitiesSDK.resetBytesArray(result);
            // Data mode leaves bytes 0 to 3 zero and puts the folded hash in bytes 4 to 7, then
            // returns before any block rounds.
            System.arraycopy(result2, 0, result, 4, 4);
            UtilitiesSDK.resetBytesArray(result2);
            return;
        }
        // HMAC input: 4 bytes of the result followed by the key.
        if (flags.hmacMode) {

            byte[] hmacKey;
            // An 8-byte input gives an HMAC key of four zero bytes followed by input bytes 0 to 3.
            // Longer input uses every byte after the first 8, which in HMAC mode are the chunks
            // after the cleared code block.
            if ((responseCode.length == 8)) {
                hmacKey = new byte[8];
                System.arraycopy(responseCode, 0, hmacKey, 4, 4);
            } else {
                hmacKey = new byte[responseCode.length - 8];
                System.arraycopy(responseCode, 8, hmacKey, 0,
                        hmacKey.length);
            }

            // The message is 20 bytes: bytes 4 to 7 of the current result followed by the 16-byte
            // key slot.
            byte[] hmacInput = new byte[20];
            System.arraycopy(result, 4, hmacInput, 0, 4);
            System.arraycopy(key, 0, hmacInput, 4, key.length);
            // The HMAC output must be at least 20 bytes, because byte 19 supplies the truncation
            // offset.
            byte[] newResult =
                    UtilitiesSDK.hmac((byte) 2, hmacKey, hmacInput).getOutputData();
            // The output block is cleared first, so after truncation bytes 0 to 3 are zero. The 4
            // bytes copied start at the offset in the low nibble of byte 19; for example, 0x3A
            // selects bytes 10 to 13.
            UtilitiesSDK.resetBytesArray(result);

            // Dynamic truncation of the HMAC.
            System.arraycopy(newResult,
                    newResult[19] & 0x0F, result,
                    4, 4);
            // Remove the sign bit.
            result[4] &= 0x7F;

            // Reset buffers.
            UtilitiesSDK.resetBytesArray(hmacInput);
        } else {
            // The first 8 bytes seed the block. Each round encrypts it and XORs in the next 8
            // input bytes, so n blocks take n encryptions and the last one is not followed by an
            // XOR.
            System.arraycopy(responseCode, 0, result, 0, 8);
            // Process the data per 8 byte block.
            for (int index = 8;
                 index <= responseCode.length;
                 index += 8) {
                // The block is doubled into 16 bytes and encrypted with the full key, and the two
                // output halves are XORed back into 8 bytes.
                if (flags.useTripleDes) {
                    byte[] responseCodeTmp =
                            new byte[16];
                    System.arraycopy(result, 0, responseCodeTmp, 0,
                            8);
                    System.arraycopy(result, 0, responseCodeTmp,
                            8,
                            8);
                    byte[] result2 =
                            UtilitiesSDK.encrypt((byte) 3, (byte) 2, key, null,
                                    responseCodeTmp).getOutputData();
                    for (int j = 0; j < 8; j++) {
                        result[j] = (byte) (result2[j] ^ result2[j + 8]);
                    }
                }
                // normal DES
                else {
                    // Encrypts with key bytes 0 to 7. With tripleStep this is followed by a
                    // decrypt with bytes 8 to 15 and an encrypt with bytes 0 to 7.
                    encryptHalf(result, key);
                    if (flags.tripleStep) {
                        encryptTriple(result, key);
                    }
                }
                // Xor the result with the next 8 bytes, except after the last block.
                if (index < responseCode.length) {
                    xorInto(result, responseCode, index, 8);
                }
            }
        }

        // The closing round applies only to plain single-encryption, non-HMAC layouts. The extra
        // round is skipped during the time-window phase, where extraEncrypt can add one single
        // encryption instead.
        if (!flags.tripleStep && !flags.useTripleDes) {
            if (!flags.hmacMode) {
                if (application.extraRound
                        && !isTimeWindowPhase) {
                    encryptTriple(result, key);
                }
                else if (flags.extraEncrypt) {
                    encryptHalf(result, key);
                }
            }
        }
    }

    /**
     * Single cipher.
     * Performs a single DES encryption of the first 8 bytes of {@code result}, using the first
     * 8 bytes of the key.
     */
    private static void encryptHalf(byte[] result, byte[] key) {
        // Only the first 8 key bytes are used. The result is written back over the first bytes of
        // result.
        byte[] keyHalf = ByteCodec.copyRange(key, 0, 8);
        byte[] toEncrypt;
        // A 16-byte result is encrypted on its first half. Any other length must hold at least 8
        // bytes.
        if (result.length == 16) {
            toEncrypt =
                    ByteCodec.copyRange(result, 0, result.length / 2);
        } else {
            toEncrypt = new byte[8];
            System.arraycopy(result, 0, toEncrypt, 0,
                    8);
        }
        byte[] result2 =
                UtilitiesSDK.encrypt((byte) 1, (byte) 2, keyHalf, null,
                        toEncrypt).getOutputData();
        System.arraycopy(result2, 0, result, 0,
                result2.length);
        // Reset buffers.
        UtilitiesSDK.resetBytesArray(keyHalf);
    }

    /**
     * Decrypts the first 8 bytes of {@code result} with DES using key bytes 9 to 16, then
     * encrypts the outcome with key bytes 1 to 8.
     */
    private static void encryptTriple(byte[] result, byte[] key) {
        // Key bytes 8 to 15 decrypt the block and bytes 0 to 7 encrypt it again. After one
        // encryptHalf this completes an encrypt-decrypt-encrypt sequence.
        byte[] keyPart1 =
                ByteCodec.copyRange(key, 0, 8);
        byte[] keyPart2 =
                ByteCodec.copyRange(key, 8, 8);
        byte[] data;
        if (result.length == 16) {
            data =
                    ByteCodec.copyRange(result, 0, result.length / 2);
        } else {
            data = new byte[8];
            System.arraycopy(result, 0, data, 0,
                    8);
        }

        byte[] decryptedBytes =
                UtilitiesSDK.decrypt((byte) 1, (byte) 2, keyPart2, null,
                        data).getOutputData();

        byte[] encryptedBytes =
                UtilitiesSDK.encrypt((byte) 1, (byte) 2, keyPart1, null,
                        decryptedBytes).getOutputData();
        System.arraycopy(encryptedBytes, 0, result, 0,
                encryptedBytes.length);
        // Reset buffers.
        UtilitiesSDK.resetBytesArray(keyPart1);
        UtilitiesSDK.resetBytesArray(keyPart2);
    }

    /**
     * Formats the result block as digits according to the application encoding.
     */
    private static byte[] formatDigits(KeySlot application, byte[] dwResult) {
        final StatusFlags flags = application.flags;
        byte[] resID = new byte[16];
        String hexString;
        byte[] hexParam;
        byte gap;
        int goodByte;
        // Option 0 maps each nibble to a decimal digit in place, changing dwResult as well.
        if (application.option == 0) {

            // Calendar mode subtracts 6, otherwise 10.
            if (flags.calendarMode) {
                // Calendar mode subtracts 6 from nibbles of 10 or more instead of 10. For example,
                // 0xC becomes 6 rather than 2.
                gap = 6;
            } else {
                gap = 10;
            }
            // Bring each nibble into the range 0-9.
            for (int i = 0; i < 8; i++) {
                // higher nibble.
                if ((((dwResult[i] & 0xFF) >= 160))) {
                    // A high nibble of A or more is reduced. For example, 0xB7 becomes 0x17 with
                    // gap 10, giving the digits "17".
                    dwResult[i] -=
                            (byte) (gap << 4);
                }
                // Lower nibble.
                if ((dwResult[i] & 0x0F) >= 10) {
                    dwResult[i] -=
                            gap;
                }
            }

            // One ASCII digit per nibble.
            for (int i = 0; i < 8; i++) {
                // Writes 16 ASCII digits, the high nibble of each byte first.
                goodByte = i << 1;
                resID[goodByte] = (byte)
                        (((dwResult[i] >> 4) & 0x0F) + '0');
                resID[goodByte + 1] = (byte)
                        ((dwResult[i] & 0x0F) + '0');
            }
        } else if (application.option == 2) {

            // Option 2 reads the first half of the block, 8 bytes when given the 16-byte array.
            hexParam = ByteCodec.copyRange(dwResult, 0, dwResult.length / 2);

            if ((hexParam.length % (4)) != 0) {
                throw new IllegalArgumentException(UtilitiesSDK.xsVUhL4q6C(
                        "2FAF3C70775D2D5E8042DCF011E4647283CE6E67D4AD87DCCDF14F3558F22A0C95C8AB8A"));
            } else {
                hexString = UtilitiesSDK.bytesToHexa(hexParam);
                StringBuffer decimalBuff = new StringBuffer();
                String hexaTemp;
                // Each 4-byte group becomes an unsigned decimal of 10 digits. For example,
                // 0x00000100 becomes "0000000256". Two groups give 20 digits, and dropping the
                // first 4 leaves 16.
                for (int i = 0; i < hexString.length(); i += 8) {
                    // Convert each group of 8 hex digits to an unsigned decimal value.
                    hexaTemp = Long.toString(
                            Long.parseLong(hexString.substring(i,
                                    i + 8),
                                    16));
                    // Pad to 10 digits.
                    for (int j = 0; j < (10 - (hexaTemp.length())); j++) {
                        decimalBuff.append('0');
                    }
                    decimalBuff.append(hexaTemp);
                }
                // Drop the first 4 digits.
                hexString = decimalBuff.toString().substring(4);
                // Without either output flag the 16 digits are packed two per byte into 8 bytes.
                // Otherwise they stay as 16 ASCII bytes.
                if (!flags.outputSecond &&
                        !flags.outputFirst) {
                    resID = new byte[8];
                    System.arraycopy(UtilitiesSDK.hexaToBytes(hexString), 0, resID, 0, 8);
                } else {
                    System.arraycopy(hexString.getBytes(), 0, resID, 0, 16);
                }
            }
        } else if (application.option == 1) {
            // Option 1 keeps the raw first 8 bytes and leaves the rest zero; hex conversion
            // happens later in splitBytesResult.
            System.arraycopy(dwResult, 0, resID, 0,
                    8);
        }
        // An option other than 0, 1 or 2 returns 16 zero bytes.
        return resID;
    }

    /**
     * Permutes the result bytes.
     *
     * @param result - result bytes
     */
    private static void permuteBytes(byte[] result) {
        int ij;
        // Permutation.
        byte[] c1c2Bytes = new byte[2];

        // Runs six rounds over bytes 4 to 6 only. Bytes 0 to 3 and 7 are left alone.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 3; j++) {
                ij = j + 4;
                c1c2Bytes[0] = (byte) ((result[ij] & 0xF0) >> 4);
                c1c2Bytes[1] = (byte) (result[ij] & 0x0F);

                // Rebuilding the two nibbles gives the unsigned byte value, so the table index
                // always lies in 0 to 255.
                result[ij] = (byte) permutationTable[((c1c2Bytes[0] << 4) +
                        c1c2Bytes[1])];
            }
            // Rotate bytes 4 to 6 by one nibble.
            byte Temp = (byte) (result[6] & 0x0F);
            // The three bytes are rotated right by one nibble. For example, 0x12 0x34 0x56 becomes
            // 0x61 0x23 0x45.
            result[6] =
                    (byte) (((result[5] & 0x0F) << 4) + ((result[6] & 0xF0) >> 4));
            result[5] =
                    (byte) (((result[4] & 0x0F) << 4) + ((result[5] & 0xF0) >> 4));
            result[4] = (byte) ((Temp << 4) + ((result[4] & 0xF0) >> 4));
        }
    }

    /**
     * Splits the formatted result into its two display parts.
     *
     * @param application - decoded application
     * @param hexandby    - formatted result bytes
     * @return the two result parts
     */
    private static ByteCodec splitBytesResult(KeySlot application,
                                                            byte[] hexandby) {
        final StatusFlags flags = application.flags;
        // The total length is the code length plus the offset part. For example, 6 and 2 give 8
        // characters.
        int shif = application.length + application.offset;
        ByteCodec splitResult;
        if (application.option == 1) {
            StringBuffer strBuffer = new StringBuffer();
            String strTmp;
            // Each byte becomes two hex characters, except in calendar mode, where a single-digit
            // byte stays one character.
            for (int i = 0; i < hexandby.length; i++) {
                strTmp = Integer.toHexString(hexandby[i] & 0xFF);

                // Add a leading zero if necessary.
                if (!flags.calendarMode &&
                        (strTmp.length() == 1)) {
                    strBuffer.append('0');
                }
                strBuffer.append(strTmp);
            }
            String strResult = strBuffer.toString().toUpperCase();
            // In calendar mode with fewer than 14 characters, the characters ending at position 14
            // are taken. For example, 8 characters means positions 6 to 13. Otherwise the leading
            // characters are taken.
            splitResult = splitStringResult(application,
                    flags.calendarMode && shif < 14
                            ? strResult.substring(14 - shif, 14)
                            : strResult.substring(0, shif));
        }
        else if (application.option == 0) {
            // Option 0 applies the same window to the ASCII digit bytes.
            splitResult = splitStringResult(application,
                    flags.calendarMode && shif < 14
                            ? new String(hexandby, 14 - shif, shif)
                            : new String(hexandby, 0, shif));
        } else {
            int cdLength = application.length;
            int aidLength = application.offset;
            int totalLength = cdLength + aidLength;
            String codeAuthApplicationString, strCrtpResult;
            if (!flags.outputSecond &&
                    !flags.outputFirst) {
                // Byte Format.
                String hexResult = UtilitiesSDK.bytesToHexa(hexandby);
                // For packed option-2 output, the last totalLength hex digits are used, with the
                // offset part first and the code after it.
                String tail = hexResult.substring(hexResult.length() - totalLength);
                strCrtpResult = tail.substring(0, aidLength);
                codeAuthApplicationString = tail.substring(aidLength);
            } else {
                // String Format.
                String strResult = new String(hexandby, 0, totalLength);
                // For string output, calendar mode also puts the offset part first, while other
                // modes put the code first.
                if (flags.calendarMode) {
                    strCrtpResult = strResult.substring(0, aidLength);
                    codeAuthApplicationString = strResult.substring(aidLength);
                } else {
                    codeAuthApplicationString = strResult.substring(0, cdLength);
                    strCrtpResult = strResult.substring(cdLength);
                }
            }
            splitResult = new ByteCodec(codeAuthApplicationString, strCrtpResult);
        }

        return splitResult;
    }

    /**
     * Splits the formatted string result into its two display parts.
     *
     * @param application - decoded application
     * @param byteResult  - formatted result string
     * @return the two result parts
     */
    private static ByteCodec splitStringResult(KeySlot application,
                                                             String byteResult) {
        final StatusFlags flags = application.flags;
        String codeAuthApplicationString;
        String strCrtpResult;
        long cdLength = application.length;
        long aidLength = application.offset;

        // For example, "12345678" with length 6 and offset 2 gives code "123456" and second part
        // "78" in plain mode. In calendar mode it gives second part "12" and code "345678".
        if (flags.calendarMode) {
            strCrtpResult =
                    byteResult.substring(0, (int) aidLength);
            codeAuthApplicationString =
                    byteResult.substring((int) aidLength);
        } else {
            codeAuthApplicationString =
                    byteResult.substring(0, (int) cdLength);
            strCrtpResult = byteResult.substring((int) cdLength);
        }
        return new ByteCodec(
                codeAuthApplicationString,
                strCrtpResult
        );
    }

    /**
     * Replaces the third character of the response with a checksum when the application
     * supports it.
     *
     * <p>The checksum is the sum of the other hex digits plus the skip count, modulo 16 for
     * encoding 1 and modulo 10 otherwise.
     *
     * @param responseCode - source result
     * @param skipCount    - skip count added to the sum
     * @param application  - decoded application
     * @return the response with the checksum, or the unchanged response
     */
    private static String addChecksum(String responseCode, byte skipCount, KeySlot application) {
        if (!application.flags.supportsChecksum) {
            return responseCode;
        }

        // Sums the hex value of every character except position 2, then adds the skip count. For
        // example, "123456" with skip count 1 and option 0 gives 1+2+4+5+6+1 = 19, so the checksum
        // is 9 and the result is "129456".
        int currentResult = 0;
        // Sum the digits, excluding the checksum position.
        for (int i = 0; i < responseCode.length(); i++) {
            if (i != 2) {
                currentResult += Integer.parseInt(responseCode.substring(i, i + 1), 16);
            }
        }

        currentResult += skipCount;
        // Option 1, and any option other than 0 and 2, uses modulo 16 and can write a letter.
        // Options 0 and 2 stay decimal.
        int checksum = (application.option != 0 && application.option != 2)
                ? currentResult % 16
                : currentResult % 10;

        // The response must have at least three characters, since position 2 is replaced.
        return responseCode.substring(0, 2) + Integer.toHexString(checksum).toUpperCase()
                + responseCode.substring(3, responseCode.length());
    }

    /**
     * Appends a check digit if the application has one.
     *
     * @param application     - decoded application
     * @param formattedResult - result code
     *
     * @return formattedResult without modification if the check digit is not activated,
     *         otherwise formattedResult plus the check digit
     */
    private static String appendCheckDigit(KeySlot application, String formattedResult) {
        if (!application.hasCheckDigit) {
            return formattedResult;
        } else {
            String strResp = formattedResult;

            boolean numericOnly = true;
            // Only option 1 asks for a hex check character. Every other option asks for a decimal
            // one.
            if (application.option == 1) {
                numericOnly = false;
            }

            byte[] byteResp = strResp.getBytes();
            // The check value covers the whole formatted string and comes back as a character
            // code.
            int checkDigit =
                    DigipassActivator.computeCheckDigit(byteResp, byteResp.length,
                            numericOnly);
            if (numericOnly) {
                // A decimal check character is turned into its numeric value before appending. For
                // example, '7' appends "7".
                checkDigit -= '0';
                // Append the code.
                return formattedResult + checkDigit;
            } else {
                // A hex check character is converted to its value and written back as one
                // upper-case hex digit.
                String appends = Integer.toHexString(ByteCodec.hexCharValue(
                        (byte) checkDigit)).toUpperCase();
                // Append the code.
                return formattedResult + appends;
            }
        }
    }

    /**
     * Returns the value of a hex character, in the high nibble for even indexes.
     */
    private static byte hexDigitValue(byte val, int index) {
        int base;
        // Upper-case letters map to 10 to 15 and digits to 0 to 9. For example, 'C' at an even
        // index gives 0xC0, and '5' at an odd index gives 0x05.
        if (val > '9') {
            base = ('A' - ((byte) 10));
        } else {
            // 0-9 digit.
            base = ('0');
        }
        // Even nibble.
        if ((index & 0x1) == 0x0) {
            return (byte)
                    ((val - base) << 4);
        } else {
            // Odd nibble.
            return (byte)
                    (val - base);
        }
    }

    /**
     * Generates a derivation code from a stored record.
     *
     * @param recordData    the stored record
     * @param recordCheck   the record check data
     * @param timeOffset    time offset in seconds
     * @param applicationId application identifier
     * @param challenge     the challenge, {@code null} is taken as empty
     * @param password      current password to derive code from
     * @return a {@link GenerateDerivationCodeResponse}
     */
    public static GenerateDerivationCodeResponse generateDerivationCode(
            byte[] recordData,
            byte[] recordCheck,
            long timeOffset, int applicationId,
            byte[] responseCode, int responseLength, byte[] encryptionKey,
            boolean useEncryptionKey, String challenge, String password) {

        try {
            OtpCore.validateLength(responseCode, responseLength);
            // The challenge goes through the same checks as a normal challenge, with null taken as
            // empty. An empty challenge therefore needs startValues[0] of 0, or it gives -4035.
            GenerationResult inputPreparationResult = prepareInput(recordData, recordCheck,
                    applicationId, responseCode, responseLength, encryptionKey, useEncryptionKey,
                    challenge == null ? "" : challenge, true, null,
                    false, null,
                    false, password, (byte) 0, false);

            if (0 != inputPreparationResult.getReturnCode()) {
                GenerateDerivationCodeResponse failedResponse = derivationResponse(
                        inputPreparationResult.getReturnCode(),
                        inputPreparationResult.state, null, inputPreparationResult.attemptsLeft);
                inputPreparationResult.state.wipeSecrets();
                return failedResponse;
            }

            // Generate a code.
            String finalResult = null;
            DigipassActivator initMessage = inputPreparationResult.state;
            KeySlot application = initMessage.findApplication(applicationId);

            // Applications that are not offline capable are refused with -4063 before any code is
            // built.
            if (!DigipassActivator.isOfflineCapable(initMessage, application.dpPlus)) {
                inputPreparationResult.state.wipeSecrets();
                return derivationResponse(
                        -4063,
                        initMessage, null, 0x00);
            }

            // Activation type 5, and type 3 with more than one field, are also refused.
            byte applicationType = DigipassActivator.getActivationType(application);
            if ((applicationType == 5) ||
                    ((applicationType == 3) &&
                            (application.mode > 1))) {
                inputPreparationResult.state.wipeSecrets();
                return derivationResponse(
                        -4063,
                        initMessage, null, 0x00);
            }

            // The password must be set to call this API.
            if (UtilitiesSDK.isNullOrEmpty(password)) {
                // Unlike generate, a password is required here even when the record does not
                // demand one.
                inputPreparationResult.state.wipeSecrets();
                return derivationResponse(
                        -4064,
                        initMessage, null, 0x00);
            }
            // The inner code is built with skip count 0 and with the password protection bypassed.
            // Its response digits drive the derivation below.
            GenerationResponse codeResponse = buildResponse(initMessage, applicationId,
                    inputPreparationResult.values, password, timeOffset, true, (byte) 0);
            if (0 == inputPreparationResult.getReturnCode()) {

                String responseCodeString = codeResponse.getResponse();
                application = initMessage.findApplication(applicationId);

                // The computeDeviceId value must be exactly 4 bytes for bytesToLong; any other
                // length throws and ends as -4999.
                byte[] pinToAddBytes =
                        DigipassActivator.computeDeviceId(initMessage, application, password, true);

                // The 32-bit value is written in decimal and left-padded to the configured code
                // length. For example, 1234 with length 8 becomes "00001234".
                String strUgap = Long.toString(ByteCodec.bytesToLong(pinToAddBytes));

                // Left-pad with zeros to the configured code length.
                if (initMessage.deviceInfo.codeLength != 0) {
                    int gap = initMessage.deviceInfo.codeLength - strUgap.length();
                    if (gap > 0) {
                        for (int i = 0; i < gap; i++) {
                            strUgap = '0' + strUgap;
                        }
                    }
                }

                int iSynchroModulo;
                if (application.hasCheckDigit) {
                    // A trailing check digit on the inner code is left out of the digits reused
                    // below.
                    iSynchroModulo = responseCodeString.length() - 1;
                } else {
                    iSynchroModulo = responseCodeString.length();
                }
                String strSY = "";
                String con;
                int tmpCon;
                // Add the response digits, cycling through them, to each digit modulo 10.
                for (int i = 0; i < strUgap.length(); i++) {
                    // Each value digit is added to the response digit at i mod M, modulo 10. For
                    // example, "00001234" with response "567890" (M = 6) gives "56780280".
                    if (i < iSynchroModulo) {
                        con = responseCodeString.substring(i, i + 1);
                    }
                    else {
                        con = responseCodeString.substring(i % iSynchroModulo, i %
                                iSynchroModulo + 1);
                    }
                    if (application.option == 1) {
                        // With option 1 the response digits are read as hex, so 'F' adds 15.
                        tmpCon = Integer.parseInt(con, 16);
                    } else {
                        tmpCon = Integer.parseInt(con);
                    }

                    strSY += (strUgap.charAt(i) - '0' + tmpCon) % 10;
                }

                // The derived digits are followed by the response digits without their check
                // digit.
                finalResult = strSY +
                        responseCodeString.substring(0, iSynchroModulo);

                // The record is marked locked before it is serialized into the response below.
                inputPreparationResult.state.runtimeState.locked = true;

                // A new check digit covers the whole combined string.
                finalResult = appendCheckDigit(application, finalResult);
            }

            GenerateDerivationCodeResponse derivationResponse =
                    derivationResponse(inputPreparationResult.getReturnCode(), initMessage,
                            finalResult, 0x00);
            inputPreparationResult.state.wipeSecrets();

            return derivationResponse;
        } catch (CodecException digipassCoreException) {
            return new GenerateDerivationCodeResponse(digipassCoreException.getErrorCode());
        } catch (Exception e) {
            GenerateDerivationCodeResponse generationResponse = new GenerateDerivationCodeResponse(-4999, e);
            return generationResponse;
        }
    }

    /**
     * Builds a {@link GenerateDerivationCodeResponse}.
     */
    private static GenerateDerivationCodeResponse derivationResponse(
            int returnCode, DigipassActivator initMessage,
            String derivationCode, int attemptsLeft) {

        return new GenerateDerivationCodeResponse(
                returnCode,
                initMessage.runtimeState.serialNumber,
                MessageCodec.serialize(initMessage),
                attemptsLeft,
                derivationCode);
    }

    /**
     * Holds two result strings; also provides byte and string helpers.
     */
    public static final class ByteCodec {

        /**
         * The user-visible code; generate returns it, after checksum and check digit, as the
         * response.
         */
        String first;
        /**
         * The second split part, returned alongside the code as the hex result.
         */
        String second;

        /**
         * Constructor.
         */
        public ByteCodec(String s1, String s2) {
            first = s1;
            second = s2;
        }

        /**
         * Converts a decimal string to hexadecimal, ten digits at a time from the right; each
         * full group is padded to eight hex digits.
         */
        public static String toEightDigitGroups(String dwChallenge) {

            StringBuffer strHexa = new StringBuffer();

            long lFC;
            String strTmp = null;

            // Number of full 10 digit groups.
            int fullLehgth = dwChallenge.length() / 10;

            // Groups of ten decimal digits are taken from the right. Each is converted to hex,
            // left-padded to eight digits and put in front of the groups already done. A group
            // above 4294967295 yields nine hex digits with no padding.
            for (int i = 0; i < fullLehgth; i++) {
                strTmp = Long.parseLong(dwChallenge.substring(
                        dwChallenge.length() - ((i + 1) *
                                10),
                        dwChallenge.length() - ((i + 1) *
                                10) + 10)) + "";
                lFC = Long.parseLong(strTmp);
                strTmp = toHexPadded(lFC);
                // Add leading zeros if needed.
                int leadingZerosCount;
                for (leadingZerosCount = 0;
                     leadingZerosCount < 8 - strTmp.length();
                     leadingZerosCount++) {
                    strHexa.insert(0, '0');
                }
                strHexa.insert(leadingZerosCount, strTmp);
            }
            // The leftover leading digits are converted without padding. For example,
            // "10000000255" gives "1" followed by "000000FF", i.e. "1000000FF".
            int last = dwChallenge.length() % 10;
            if (last != 0) {
                // Remaining leading digits.
                lFC = Long.parseLong(dwChallenge.substring(0, last));
                strTmp = toHexPadded(lFC);
                strHexa.insert(0, strTmp);
            }
            return strHexa.toString();
        }

        /**
         * Converts a 4-byte array to a long value.
         */
        public static long bytesToLong(byte[] data) {
            // Check the array.
            if (data == null) {
                throw new IllegalArgumentException(UtilitiesSDK.xsVUhL4q6C(
                        "2FAF3C70775D2D5E8042DCF01FF07968CCD82B2585AD8BD0D5F8"));
            }
            if (data.length != 4) { // only a 32 bit value
                throw new IllegalArgumentException(UtilitiesSDK.xsVUhL4q6C(
                        "2FAF3C70775D2D5E8042DCF00FF86D6383C17E3494AD87C099A0"));
            }

            // Big-endian, unsigned. For example, 0x00 0x00 0x04 0xD2 gives 1234.
            long lResult = ((long) (data[0] & 0xFF) << 24) +
                    ((long) (data[1] & 0xFF) << 16) +
                    ((long) (data[2] & 0xFF) << 8) +
                    ((data[3] & 0xFF));

            // Return the result.
            return lResult;
        }

        /**
         * Converts a long value to a hexadecimal string.
         */
        private static String toHexPadded(long lValue) {
            char[] tabDigits =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G',
                    'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
                    'X', 'Y', 'Z'};
            char digitsTab[] = new char[64];
            int pos = 63;
            // One digit per nibble, lowest first.
            do {
                // Only the first 16 table entries are reachable, since each step masks one nibble.
                // For example, 255 gives "FF" and 0 gives "0".
                digitsTab[pos--] = tabDigits[(int) (lValue & 0xFL)];
                // The unsigned shift lets negative values finish after 16 digits instead of
                // looping forever.
                lValue >>>= 4;
            } while (lValue != 0);

            return new String(digitsTab, pos + 1,
                    64 - pos - 1);
        }

        /**
         * Copies all the byte array.
         */
        public static byte[] copyBytes(byte[] dataBytes) {
            // Test input array.
            if (dataBytes == null) {
                // A null input returns null instead of throwing, unlike copyRange.
                return null;
            }

            byte[] retbuff = new byte[dataBytes.length];
            System.arraycopy(dataBytes, 0, retbuff, 0, dataBytes.length);

            return retbuff;
        }

        /**
         * Copies some bytes of the byte array from an offset.
         */
        public static byte[] copyRange(byte[] dataBytes, int first, int count) {
            // Test input array and values.
            if ((dataBytes == null) || (first < 0) ||
                    (first >= dataBytes.length) || (count < 0) ||
                    ((first + count) > dataBytes.length)) {
                // Rejects a start outside the array, a negative count, or a range past the end. A
                // start equal to the length is rejected even when count is 0, so an empty array
                // cannot be sliced.
                throw new IllegalArgumentException(UtilitiesSDK.xsVUhL4q6C(
                        "24B83E746814280C8242D7B111F46363D1DF"));
            }


            // Output.
            byte[] retbuff = new byte[count];

            System.arraycopy(dataBytes, first, retbuff, 0, count);
            return retbuff;
        }

        /**
         * Converts a hexadecimal character to its value.
         * <p>
         * Only for char [0-9][a-f][A-F]; other characters give -1.
         */
        public static byte hexCharValue(byte ch) {
            if ((ch >= 0x30) && (ch <= 0x39)) {
                // 0-9 (digit).
                return (byte) (ch - '0');
            } else if ((ch >= 0x61) && (ch <= 0x66)) {
                // a-f.
                return
                        (byte) (ch - 'a' + 10);
            } else if ((ch >= 0x41) && (ch <= 0x46)) {
                // A-F.
                return
                        (byte) (ch - 'A' + 10);
            }
            // For example, 'b' gives 11 and 'G' gives -1.
            return -1;

        }

        /**
         * Returns true if all bits of {@code value} are set in {@code mask}.
         */
        public static boolean hasFlag(long mask, long value) {
            // For example, mask 0b1011 with value 0b0011 is true. A value of 0 is true for every
            // mask.
            return ((mask & value) == value);
        }

        /**
         * Converts a long value to an array of 4 bytes.
         */
        public static byte[] longToBytes(long lValue) {
            // Keeps the low 32 bits big-endian and drops higher bits. For example, 0x100000005
            // gives 00 00 00 05.
            byte[] buff =
            {(byte) (lValue >> 24), (byte) (lValue >> 16), (byte) (lValue >> 8), (byte) (lValue)};
            return buff;
        }
    }

    /**
     * Holds a code block and its check byte.
     */
    public static final class CodeBlock {

        /**
         * Shares the caller's array, so changes through either reference are seen by both.
         */
        byte[] bytes;
        /**
         * The check byte: the last calendar block byte, or the last decimal digit of the time
         * step.
         */
        byte checkByte;

        /**
         * Constructor.
         */
        public CodeBlock(byte[] b64bResult, byte checkByte) {
            bytes = b64bResult;
            this.checkByte = checkByte;
        }
    }

    /**
     * Carries the internal value and extended data returned by {@link #prepareInput}.
     */
    public static final class GenerationResult extends DigipassResponse {

        /**
         * The parsed record. Every return path in prepareInput fills it, so failure responses can
         * still serialize it.
         */
        DigipassActivator state;
        /**
         * The final generation input. It is null on any failure, and may also be null on success
         * when there is no input.
         */
        String[] values;
        /**
         * Attempts left from the response-code check. Other failures set it to 0.
         */
        int attemptsLeft;

        public GenerationResult(int returnCode, DigipassActivator state, String[] values, int attemptsLeft) {
            super(returnCode);
            this.state = state;
            this.values = values;
            this.attemptsLeft = attemptsLeft;
        }
    }

}
