package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

/**
 * The token validation exception that is released from token produce
 * operations.
 * 
 * 
 */
public class TokenValidationException extends TokenSdkException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 8555376333301057527L;

	/**
	 * @see TokenSdkException#TokenSdkException(int)
	 * @param returnCode
	 */
	public TokenValidationException(int returnCode) {
		// Unlike TokenSdkException, this type has no constructor that takes two codes together
		// with a cause.
		super(returnCode);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, int, String)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 */
	public TokenValidationException(int appReturnCode, int superReturnCode, String message) {
		super(appReturnCode, superReturnCode, message);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public TokenValidationException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public TokenValidationException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public TokenValidationException(int returnCode, Throwable cause) {
		super(returnCode, cause);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(VinTokenException)
	 * @param ex
	 */
	public TokenValidationException(VinTokenException ex) {
		// Builds a new exception from an existing VinTokenException.
		super(ex);
	}

}
