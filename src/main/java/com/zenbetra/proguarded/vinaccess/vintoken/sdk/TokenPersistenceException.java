package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

/**
 * Base class exception for token persistence
 * 
 * 
 */
public class TokenPersistenceException extends VinTokenException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = -2161434653457528155L;

	/**
	 * @see VinTokenException#VinTokenException(int)
	 * @param returnCode
	 */
	public TokenPersistenceException(int returnCode) {
		// This extends VinTokenException directly, not TokenSdkException, so handlers for
		// TokenSdkException do not catch it.
		super(returnCode);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, int, String)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 */
	public TokenPersistenceException(int appReturnCode, int superReturnCode, String message) {
		super(appReturnCode, superReturnCode, message);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, int, String, Throwable)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 * @param cause
	 */
	public TokenPersistenceException(int appReturnCode, int superReturnCode, String message, Throwable cause) {
		super(appReturnCode, superReturnCode, message, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public TokenPersistenceException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public TokenPersistenceException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public TokenPersistenceException(int returnCode, Throwable cause) {
		super(returnCode, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(VinTokenException)
	 * @param ex
	 */
	public TokenPersistenceException(VinTokenException ex) {
		// Builds a new exception from an existing VinTokenException.
		super(ex);
	}
}
