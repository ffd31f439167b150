package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

/**
 * Base class exception for the token sdk
 *
 */
public class TokenSdkException extends VinTokenException {

	/**
	 * The serial version UUID
	 */
	private static final long serialVersionUID = -2755164786027868451L;

	/**
	 * @see VinTokenException#VinTokenException(int)
	 * @param returnCode
	 */
	public TokenSdkException(int returnCode) {
		// Exceptions of this type carry a numeric return code. The overloads that take two codes
		// set both an app code and a super code.
		super(returnCode);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, int, String)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 */
	public TokenSdkException(int appReturnCode, int superReturnCode, String message) {
		super(appReturnCode, superReturnCode, message);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, int, String, Throwable)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 * @param cause
	 */
	public TokenSdkException(int appReturnCode, int superReturnCode, String message, Throwable cause) {
		super(appReturnCode, superReturnCode, message, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public TokenSdkException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public TokenSdkException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public TokenSdkException(int returnCode, Throwable cause) {
		super(returnCode, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(VinTokenException)
	 * @param ex
	 */
	public TokenSdkException(VinTokenException ex) {
		// Builds a new exception from an existing VinTokenException; what is carried over is
		// decided by VinTokenException.
		super(ex);
	}
}
