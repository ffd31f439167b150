package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

/**
 * The token key format exception that is released from token produce
 * operations.
 * 
 * 
 */
public class TokenKeyFormatException extends TokenKeyException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = -3863296270986578510L;

	/**
	 * @see TokenKeyException#TokenKeyException(int)
	 * @param returnCode
	 */
	public TokenKeyFormatException(int returnCode) {
		// This is a TokenKeyException, so the catch for TokenKeyException in KeyUriRegistrar also
		// catches it.
		super(returnCode);
	}

	/**
	 * @see TokenKeyException#TokenKeyException(int, int, String)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 */
	public TokenKeyFormatException(int appReturnCode, int superReturnCode, String message) {
		super(appReturnCode, superReturnCode, message);
	}

	/**
	 * @see TokenKeyException#TokenKeyException(int, int, String, Throwable)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 * @param cause
	 */
	public TokenKeyFormatException(int appReturnCode, int superReturnCode, String message, Throwable cause) {
		super(appReturnCode, superReturnCode, message, cause);
	}

	/**
	 * @see TokenKeyException#TokenKeyException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public TokenKeyFormatException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see TokenKeyException#TokenKeyException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public TokenKeyFormatException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see TokenKeyException#TokenKeyException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public TokenKeyFormatException(int returnCode, Throwable cause) {
		super(returnCode, cause);
	}

	/**
	 * @see TokenKeyException#TokenKeyException(VinTokenException)
	 * @param ex
	 */
	public TokenKeyFormatException(VinTokenException ex) {
		super(ex);
	}
}
