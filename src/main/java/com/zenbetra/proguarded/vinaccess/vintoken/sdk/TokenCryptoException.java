package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

/**
 * The token cryptographic exception that is released from token produce or
 * registration operations.
 * 
 * 
 */
public class TokenCryptoException extends TokenSdkException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 8051174751872995845L;

	/**
	 * @see TokenSdkException#TokenSdkException(int)
	 * @param returnCode
	 */
	public TokenCryptoException(int returnCode) {
		// This is a TokenSdkException, so it is caught by handlers for that base type. It is not a
		// RegistrationException.
		super(returnCode);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, int, String)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 */
	public TokenCryptoException(int appReturnCode, int superReturnCode, String message) {
		super(appReturnCode, superReturnCode, message);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, int, String, Throwable)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 * @param cause
	 */
	public TokenCryptoException(int appReturnCode, int superReturnCode, String message, Throwable cause) {
		// Keeps both the app code and the super code along with the underlying cause.
		super(appReturnCode, superReturnCode, message, cause);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public TokenCryptoException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public TokenCryptoException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public TokenCryptoException(int returnCode, Throwable cause) {
		super(returnCode, cause);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(VinTokenException)
	 * @param ex
	 */
	public TokenCryptoException(VinTokenException ex) {
		super(ex);
	}
}
