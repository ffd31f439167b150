package com.zenbetra.vinaccess.vintoken.sdk.token;

public enum TokenType {
	TOTP, HOTP, CHROTP;

	/**
	 * Convenience method for getting the type by a string name. The comparison
	 * between the string and a TokenType element is case-insensitive.
	 * 
	 * In particular, OCRA aliases to CHR-OTP.
	 * 
	 * In the weird hypothesis of a wrong string, TOTP will be returned.
	 * 
	 * @param type
	 *            A string to convert.
	 * @return the right token type, or TOTP if the enum element was not found.
	 * 
	 */
	public static TokenType fromString(String type) {
		// Throws on a null type; unknown strings fall back to TOTP.
		if (HOTP.name().equalsIgnoreCase(type.trim()))
			return HOTP;
		else if (CHROTP.name().equalsIgnoreCase(type.trim())
				|| "OCRA".equalsIgnoreCase(type.trim()))
			return CHROTP;
		/**
		 * The fallback is TOTP
		 */
		return TOTP;
	}
}
