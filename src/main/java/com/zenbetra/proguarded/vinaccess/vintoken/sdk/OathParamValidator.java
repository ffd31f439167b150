/*
 * Turns raw OATH parameter strings into checked values: each parse method converts the text, then
 * runs the matching validate method, and any bad input ends in a TokenValidationException with
 * code 1003. parseCrypto also maps spelling variants of the HMAC algorithm names onto one
 * canonical name, so stored values compare equal.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * OATH Params Validator.
 */
public class OathParamValidator {
	
	/**
	 * Case-insensitive; the hyphen after HMAC and the one before the digits are optional and the
	 * trailing 1 may be dropped, so HMACSHA1, hmac-sha-1 and HmacSha all match.
	 */
	private static final String HMAC_SHA1_PATTERN = "(?i:^HMAC(\\-)?SHA((\\-)?1)?$)";
	private static final String HMAC_SHA256_PATTERN = "(?i:^HMAC(\\-)?SHA(\\-)?256$)";
	private static final String HMAC_SHA512_PATTERN = "(?i:^HMAC(\\-)?SHA(\\-)?512$)";
	private static final String HMAC_SHA1_NAME = "HmacSha1";
	private static final String HMAC_SHA256_NAME = "HmacSha256";
	private static final String HMAC_SHA512_NAME = "HmacSha512";
	

	private static final int MIN_CODE_DIGITS = 6;
	
	private static final int MAX_CODE_DIGITS = 8;
	

	/**
	 * The range is inclusive: 6, 7 and 8 pass and are returned unchanged, while 5 or 9 throw.
	 */
	public static int validateCodeDigits(final int value) throws TokenValidationException {
		// Code digits has to be a number between 6 and 8
		if ((value < MIN_CODE_DIGITS) || (value > MAX_CODE_DIGITS))
			throw new TokenValidationException(1003, "OTP Code Digits has to be a number between 6 and 8");
		return value;
	}
	
	public static long validateTimeStep(final long value) throws TokenValidationException {
		// TotpTimeStep has to be greater than 0
		if (value<=0)
			throw new TokenValidationException(1003, "TOTP TimeStep has to be greater than 0");
		return value;
	}

	/**
	 * A null or non-numeric string makes Long.parseLong throw NumberFormatException, which is
	 * wrapped in a 1003 error; a number of 0 or less is rejected by validateTimeStep instead.
	 */
	public static long parseTimeStep(final String value) throws TokenValidationException {
		long timeStep;
		try {
			timeStep = Long.parseLong(value);
			validateTimeStep(timeStep);
		} catch(final NumberFormatException ne) {
			throw new TokenValidationException(1003, 
					"Invalid format of TOTP TimeStep value [" + value + "]. It has to be a number" +
					"with value greater than 0", ne);
		}
		return timeStep;
	}	

	public static long validateInitialTime(final long value) throws TokenValidationException {
		// InitialTime has to be 0 or greater
		if (value<0)
			throw new TokenValidationException(1003, "TOTP Initial Time has to be 0 or greater");
		return value;
	}
	
	public static long parseInitialTime(final String value) throws TokenValidationException {
		long initialTime;
		try {
			initialTime = Long.parseLong(value);
			validateInitialTime(initialTime);
		} catch(final NumberFormatException ne) {
			throw new TokenValidationException(1003, 
					"Invalid format of TOTP InitialTime value [" + value + "]. It has to be a number" +
					"with value 0 or greater", ne);
		}
		return initialTime;
	}	

	public static int parseCodeDigits(final String value) throws TokenValidationException {
		int codeDigits;
		try {
			codeDigits = Integer.parseInt(value);
			validateCodeDigits(codeDigits);
		} catch(final NumberFormatException ne) {
			throw new TokenValidationException(1003, "Invalid format of OTP CodeDigits value [" + value + "]. It has to be a number between 6 and 8", ne);
		}
		return codeDigits;
	}
	
	/**
	 * The null check has to come first because normalizeCryptoName calls trim on the value.
	 */
	public static String parseCrypto(final String value) throws TokenValidationException {
		if(value == null)
			throw new TokenValidationException(1003, "Param TOTP Algorithm cannot be null");

		return normalizeCryptoName( value.trim() );
	}	
	

	/**
	 * Returns the suite text untouched when OcraSuite.validateSuite does not throw, so callers can
	 * assign the result directly.
	 */
	public static String validateOcraSuite(final String value) throws TokenValidationException {
		OcraSuite.validateSuite(value);
		return value;
	}	
	
	
	/**
	 * Example: " hmac-sha-256" fails the SHA1 pattern, matches the SHA256 one and returns
	 * HmacSha256; HmacMD5 matches none and throws with a message listing the three accepted names.
	 */
	private static String normalizeCryptoName(final String value) throws TokenValidationException {
		if ( value.trim().matches(HMAC_SHA1_PATTERN) )
			return HMAC_SHA1_NAME;
		else if ( value.trim().matches(HMAC_SHA256_PATTERN) )
			return HMAC_SHA256_NAME;
		else if ( value.trim().matches(HMAC_SHA512_PATTERN) )
			return HMAC_SHA512_NAME;
		else
			throw new TokenValidationException(1003, String.format("Invalid TOTP Crypto Algorithm [%s]. Use <%s>,<%s>,<%s> instead", value, HMAC_SHA1_NAME, HMAC_SHA256_NAME, HMAC_SHA512_NAME));
	}	
	

}
