/*
 * Parses an OCRA suite string of the form algorithm:crypto-function:data-input into typed fields,
 * and can print it back in a normalized upper-case form. The constructor splits the string on
 * colons and checks each part against a case-insensitive regex before it extracts any values, so
 * an instance exists only for a suite that passed every check. The static validateSuite runs the
 * same part checks without building anything. Data input segments are read by their leading letter
 * into the counter, challenge, PSHA hash, session and timestamp fields. toString rebuilds the
 * string from those fields and uses zero or null to leave out absent segments.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.concurrent.TimeUnit;

/**
 * OATH OCRA Suite Class. Provides methods for parsing and validating of OCRA
 * Suite string.
 */
public class OcraSuite {

    /**
     * String.matches must cover the whole part, so only "OCRA-1", in any letter case, is accepted.
     */
    private static final String OCRA_ALGORITHM_PATTERN = "(?i:^OCRA\\-1$)";
    /**
     * The OTP length must be 0, a single digit from 4 to 9, or 10, so "HOTP-SHA1-3" and
     * "HOTP-SHA1-06" are rejected.
     */
    private static final String HOTP_CRYPTO_PATTERN = "(?i:^HOTP\\-SHA(1|256|512)\\-(0|[4-9]|10)$)";
    /**
     * A question segment is required. An optional C may come before it, with or without a dash.
     * The challenge length is one digit from 4 to 9 or two digits from 04 to 64. PSHA, session and
     * timestamp segments may follow, only in that order: "C-QN08-PSHA1-S064-T30S" matches, but
     * "QN08-T30S-PSHA1" does not.
     */
    private static final String DATA_INPUT_PATTERN = "(?i:^(C)?((\\-)?[Q])[NAH]([4-9]|(0[4-9]|[1-5][0-9]|6[0-4]))(\\-PSHA(1|256|512))?(\\-S(064|128|256|512))?(\\-T(([1-9]|[1-5][0-9])[SM]|([1-9]|[1-3][0-9]|[4][0-8])[H]))?$)";
    private static final String SESSION_PATTERN = "(?i:^S(064|128|256|512)$)";
    private static final String PSHA_PATTERN = "(?i:^PSHA(1|256|512)$)";
    /**
     * Seconds and minutes allow 1 to 59 and hours allow 1 to 48, so "T60S" and "T49H" are
     * rejected.
     */
    private static final String TIMESTAMP_PATTERN = "(?i:^T(([1-9]|[1-5][0-9])[SM]|([1-9]|[1-3][0-9]|[4][0-8])[H])$)";
    private static final String QUESTION_PATTERN = "(?i:^[Q][ANH]([4-9]|(0[4-9]|[1-5][0-9]|6[0-4]))$)";

    private static final String COLON = ":";
    private static final String DASH = "-";

    private static final String QUESTION_TAG = "Q";
    private static final String TIMESTAMP_TAG = "T";
    private static final String SESSION_TAG = "S";
    private static final String HASH_TAG = "P";
    private static final String COUNTER_TAG = "C";
    private static final String SECONDS_TAG = "S";
    private static final String MINUTES_TAG = "M";
    private static final String HOURS_TAG = "H";

    private static final String HMAC_SHA1 = "HmacSHA1";
    private static final String HMAC_SHA256 = "HmacSHA256";
    private static final String HMAC_SHA512 = "HmacSHA512";

    private static final String SHA1 = "sha1";
    private static final String SHA256 = "sha256";
    private static final String SHA512 = "sha512";

    private int version = 0;                            // Ocra Version
    private String cryptoFunction = null;               // Crypto function used in the Ocra Operation
    /**
     * Stays -1 until parseCryptoFunction stores the decoded length.
     */
    private int otpLength = -1;                         // OTP output value length
    private boolean counterIncluded = false;            // Ocra Operation required a counter parameter
    private OcraDataFormat challengeFormat = null;      // Challenge input format
    private int challengeLength = 0;                    // Challenge input data length
    /**
     * Holds "SHA1", "SHA256" or "SHA512" from a PSHA segment, or stays null when there is none, in
     * which case toString leaves that segment out.
     */
    private String hashFunction = null;                 // Hash function used in the Ocra Operation
    /**
     * Zero means the data input has no session segment.
     */
    private int sessionLength = 0;                      // Session Length Parameter
    /**
     * Zero, together with a null timeUnit, means the data input has no timestamp segment.
     */
    private int timestampValue = 0;                     // Timestamp Parameter value
    private TimeUnit timeUnit = null;                   // Timestamp Parameter unit

    /**
     * Reached only through this() in the public constructor, so every field starts at the defaults
     * above before parsing.
     */
    private OcraSuite() {

    }

    /**
     * Parsing is eager and any invalid part throws, so a constructed suite always has its version,
     * crypto function, OTP length and challenge set.
     */
    public OcraSuite(String ocraSuite) throws TokenValidationException {
        this();
        parseSuite(ocraSuite);
    }

    /**
     * Applies the same null, three-part and per-part regex checks as the constructor, but stores
     * nothing.
     */
    public static void validateSuite(String ocraSuite) throws TokenValidationException {
        if (ocraSuite == null || ocraSuite.trim().length() <= 0) {
            throw new TokenValidationException(1003, "Ocra Suite has null value");
        }
        // String.split drops trailing empty strings, so "OCRA-1:HOTP-SHA1-6:" yields two parts and
        // fails the count check, and one extra colon in the middle yields four.
        String[] ocraSuiteParam = ocraSuite.split(OcraSuite.COLON);
        if (ocraSuiteParam.length != 3) {
            throw new TokenValidationException(1003, "Ocra Suite has invalid representation: It has to be 3 parts separated by '"+COLON+"'");
        }
        String algorithm = ocraSuiteParam[0];
        String cryptoFunction = ocraSuiteParam[1];
        String dataInput = ocraSuiteParam[2];
        validateAlgorithm(algorithm);             // "OCRA-1"
        validateCryptoFunction(cryptoFunction);   // "HOTP-SHA<HASH>-<OTP_LENGTH>"
        validateDataInput(dataInput);
    }

    /**
     * The algorithm is checked before version is set, and the crypto function is parsed before the
     * data input; on any failure the exception leaves the constructor, so no half-filled instance
     * escapes.
     */
    private void parseSuite(String ocraSuite) throws TokenValidationException {
        if (null == ocraSuite || ocraSuite.trim().length() <= 0) {
            throw new TokenValidationException(1003, "Ocra Suite has null value");
        }
        String[] ocraSuiteParam = ocraSuite.split(COLON);
        if (ocraSuiteParam.length != 3) {
            throw new TokenValidationException(1003, "Ocra Suite has invalid representation");
        }
        String algorithm = ocraSuiteParam[0];
        String cryptoFunction = ocraSuiteParam[1];
        String dataInput = ocraSuiteParam[2];
        validateAlgorithm(algorithm);             // "OCRA-1"
        // The value is fixed at 1 because the algorithm pattern accepts only OCRA-1.
        version = 1;                              // OCRA Version 1
        parseCryptoFunction(cryptoFunction);      // "HOTP-SHA<HASH>-<OTP_LENGTH>"
        parseDataInput(dataInput);
    }

    /**
     * For example, "HOTP-SHA256-8" splits into "HOTP", "SHA256" and "8", which gives
     * cryptoFunction "HmacSHA256" and otpLength 8; the digest is matched ignoring case, so
     * "sha256" works too.
     */
    private void parseCryptoFunction(String cryptoFunction) throws TokenValidationException {
        validateCryptoFunction(cryptoFunction);   // "HOTP-SHA<HASH>-<OTP_LENGTH>"
        String[] cryptoFuncParams = cryptoFunction.split(DASH);
        if (cryptoFuncParams.length != 3) {
            throw new TokenValidationException(1003, "Crypto Function has invalid representation [" + cryptoFunction + "]");
        }
        String shaFunc = cryptoFuncParams[1];     // HASH
        String otpLen = cryptoFuncParams[2];      // OTP_LENGTH
        String hmmac = HMAC_SHA1;
        if (SHA1.equalsIgnoreCase(shaFunc)) {
            hmmac = HMAC_SHA1;
        } else if (SHA256.equalsIgnoreCase(shaFunc)) {
            hmmac = HMAC_SHA256;
        } else if (SHA512.equalsIgnoreCase(shaFunc)) {
            hmmac = HMAC_SHA512;
        } else
            throw new TokenValidationException(1003, "Invalid or not allowed Ocra Suite CryptoFunction digest [" + shaFunc + "]");
        this.cryptoFunction = hmmac;
        try {
            // The crypto pattern admits only 0, 4 to 9, or 10 here, so decode reads a plain
            // decimal value.
            otpLength = Integer.decode(otpLen);   // OTP_LENGTH
        } catch (NumberFormatException nfe) {
            throw new TokenValidationException(1003, "Invalid or not allowed Ocra Suite OTP length [" + otpLen + "]");
        }
        if (otpLength == -1)
            throw new TokenValidationException(1003, "Invalid or not allowed Ocra Suite OTP length");
    }

    /**
     * Validates the whole data input first, then walks its dash-separated segments and fills each
     * field from the segment whose leading letter matches it.
     */
    private void parseDataInput(String dataInput) throws TokenValidationException {
        validateDataInput(dataInput);
        // Inserts a dash after a leading C that is directly followed by Q, so "CQN08-T1H" becomes
        // "C-QN08-T1H" and splits into "C", "QN08" and "T1H"; "C-QN08" is left as it is.
        String[] dataInputParams = dataInput.replaceFirst("(?i)^C(?=Q)", COUNTER_TAG + DASH).split(DASH);
        for (String dataInputValue : dataInputParams) {
            // counterIncluded: C
            if (COUNTER_TAG.equalsIgnoreCase(dataInputValue)) {
                // Only a bare "C" segment sets the flag, in either letter case.
                counterIncluded = true;
            }
            // challengeFormat: Qx, Q-x, Q[ANH](4-9, 10-64)
            if (dataInputValue.toLowerCase().startsWith(QUESTION_TAG.toLowerCase())) {
                if (dataInputValue.matches(QUESTION_PATTERN)) {
                    // the pattern is case-insensitive, the format code is not
                    challengeFormat = OcraDataFormat.fromQuestionCode(Character.toUpperCase(dataInputValue.charAt(1)));
                    // The digits after the tag and format letter give the length, so "QH40" gives
                    // HEXADECIMAL with length 40, and "QN08" gives length 8.
                    challengeLength = Integer.parseInt(dataInputValue.substring(2, dataInputValue.length()));  // (4-9, 10-64)
                } else {
                    throw new TokenValidationException(1003, "Invalid DataInput question");
                }
            }
            // hashFunction: Px, P-x
            if (dataInputValue.toLowerCase().startsWith(HASH_TAG.toLowerCase())) {
                if (dataInputValue.toLowerCase().matches(PSHA_PATTERN)) {
                    String digest = dataInputValue.substring(1, dataInputValue.length());
                    // Dropping the P gives the digest name, so "psha256" is stored as "SHA256".
                    hashFunction = digest.toUpperCase();
                } else {
                    throw new TokenValidationException(1003, "Invalid DataInput hash function [" + dataInputValue + "]");
                }
            }
            // sessionLength: Sx, S-x, S(064, 128, 256, 512)
            if (dataInputValue.toLowerCase().startsWith(SESSION_TAG.toLowerCase())) {
                if (dataInputValue.matches(SESSION_PATTERN)) {
                    String sessionLengthValue = dataInputValue.substring(1, dataInputValue.length());
                    // parseInt reads the leading zero as decimal, so "S064" gives 64.
                    sessionLength = Integer.parseInt(sessionLengthValue);
                } else {
                    throw new TokenValidationException(1003, "Invalid DataInput session [" + dataInputValue + "]");
                }
            }
            // timestampValue: Tx, Tx(S|M), T(1-48, 1-60)(H|S|M)
            if (dataInputValue.toLowerCase().startsWith(TIMESTAMP_TAG.toLowerCase())) {
                if (dataInputValue.matches(TIMESTAMP_PATTERN)) {
                    // The unit comes from the last letter; HOURS is the fallback because the
                    // pattern allows only S, M or H there, and a lower-case "t5m" gives MINUTES.
                    timeUnit = dataInputValue.toLowerCase().endsWith(SECONDS_TAG.toLowerCase()) ? TimeUnit.SECONDS : dataInputValue.toLowerCase().endsWith(MINUTES_TAG.toLowerCase()) ? TimeUnit.MINUTES : TimeUnit.HOURS;
                    // Removes the tag and the unit letter, so "T30S" gives 30 and "T48H" gives 48.
                    String timeInterval = dataInputValue.substring(1, dataInputValue.length() - 1);
                    timestampValue = Integer.parseInt(timeInterval);
                } else {
                    throw new TokenValidationException(1003, "Invalid DataInput timestamp [" + dataInputValue + "]");
                }
            }
        }
    }

    private static void validateAlgorithm(String algorithm) throws TokenValidationException {
        // The null check comes first because matches on null would throw NullPointerException
        // instead of the validation error.
        if (algorithm == null || !algorithm.matches(OCRA_ALGORITHM_PATTERN)) {
            throw new TokenValidationException(1003, "Null or invalid Ocra Suite algorithm ["+algorithm+"]");
        }
    }

    private static void validateCryptoFunction(String cryptoFunction) throws TokenValidationException {
        if (cryptoFunction == null || cryptoFunction.trim().length() <= 0) {
            throw new TokenValidationException(1003, "Ocra Suite CryptoFunction has null or empty value");
        }
        if (!cryptoFunction.matches(HOTP_CRYPTO_PATTERN)) {
            throw new TokenValidationException(1003, "Ocra Suite CryptoFunction has invalid value ["+cryptoFunction+"]");
        }
    }


    private static void validateDataInput(String dataInput) throws TokenValidationException {
        if (dataInput == null || dataInput.trim().length() <= 0) {
            throw new TokenValidationException(1003, "Ocra Suite DataInput has null value");
        }
        // C-QN(4-9, 10-64)-Px-Sx-Tx[M|H]
        if (!dataInput.matches(DATA_INPUT_PATTERN)) {
            throw new TokenValidationException(1003, "Ocra Suite DataInput has invalid value ["+dataInput+"]");
        }
    }

    /*
     * Builder method to Pretty Print Ocra Suite
     */
    private String buildDataInputString() {
        // Emits the canonical upper-case data input, and always writes a dash after C: a suite
        // parsed from "cqn08" prints as "C-QN08".
        StringBuilder dataInputValue = new StringBuilder();
        if (counterIncluded)
            dataInputValue.append(COUNTER_TAG);
        if (dataInputValue.length() != 0)
            dataInputValue.append(DASH);
        dataInputValue.append(QUESTION_TAG);
        // challengeFormat is non-null here, since a successful parse always sets it from the
        // required question segment.
        dataInputValue.append(challengeFormat.getCode());
        dataInputValue.append(challengeLength);
        if (hashFunction != null) {
            dataInputValue.append(DASH);
            dataInputValue.append(HASH_TAG);
            dataInputValue.append(hashFunction);
        }
        if (sessionLength > 0) {
            dataInputValue.append(DASH);
            dataInputValue.append(SESSION_TAG);
            // %03d pads 64 to "064", so the printed session segment matches the session pattern
            // again.
            dataInputValue.append(String.format("%03d", sessionLength));
        }
        // The unit letter appended below mirrors the one parsing read, so a suite parsed from
        // "T2M" prints as "T2M".
        if (timestampValue > 0) {
            dataInputValue.append(DASH);
            dataInputValue.append(TIMESTAMP_TAG);
            dataInputValue.append(timestampValue);
            if (timeUnit == TimeUnit.SECONDS)
                dataInputValue.append(SECONDS_TAG);
            if (timeUnit == TimeUnit.MINUTES)
                dataInputValue.append(MINUTES_TAG);
            if (timeUnit == TimeUnit.HOURS)
                dataInputValue.append(HOURS_TAG);
        }
        return dataInputValue.toString();
    }


    //* //////////////////////////////////// //
    // Getters
    //* //////////////////////////////////// //

    public int getVersion() {
        return version;
    }

    /**
     * Returns a Mac algorithm name such as "HmacSHA256", the form that Mac.getInstance accepts as
     * the hash argument of OtpGenerator2.
     */
    public String getCryptoFunction() {
        return cryptoFunction;
    }

    public int getOtpLength() {
        return otpLength;
    }

    public boolean isCounterIncluded() {
        return counterIncluded;
    }

    public OcraDataFormat getChallengeFormat() {
        return challengeFormat;
    }

    public int getChallengeLength() {
        return challengeLength;
    }

    /**
     * Returns "SHA1", "SHA256" or "SHA512", or null when the suite has no PSHA segment.
     */
    public String getHashFunction() {
        return hashFunction;
    }

    public int getSessionLength() {
        return sessionLength;
    }

    /**
     * Returns 0 when the suite has no timestamp segment; read it together with getTimeUnit.
     */
    public int getTimestampValue() {
        return timestampValue;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }


    @Override
    public String toString() {
        // Removing "Hmac" turns "HmacSHA1" back into "SHA1", so "ocra-1:hotp-sha1-6:qa10" prints
        // as "OCRA-1:HOTP-SHA1-6:QA10".
        return "OCRA-" + this.version
                + COLON
                + "HOTP-"
                + this.cryptoFunction.replace("Hmac", "")
                + DASH
                + this.otpLength
                + COLON
                + buildDataInputString();
    }
}
