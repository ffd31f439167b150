package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

/**
 * Exception that is released at the connectivity checker operations introduced
 * from the SDK
 * 
 * 
 */
public class NetworkCheckException extends VinTokenException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = -2456552605730656657L;

	/**
	 * @see VinTokenException#VinTokenException(int)
	 * @param returnCode
	 */
	public NetworkCheckException(int returnCode) {
		// Thrown by NetworkConnectivityChecker.checkUrl. A code such as 3122 is paired with a
		// subcode that tells the cause apart.
		super(returnCode);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, int, String)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 */
	public NetworkCheckException(int appReturnCode, int superReturnCode, String message) {
		// The second argument is the subcode used by checkUrl, for example 5 for a generic socket
		// error.
		super(appReturnCode, superReturnCode, message);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, int, String, Throwable)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 * @param cause
	 */
	public NetworkCheckException(int appReturnCode, int superReturnCode, String message, Throwable cause) {
		super(appReturnCode, superReturnCode, message, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public NetworkCheckException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public NetworkCheckException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public NetworkCheckException(int returnCode, Throwable cause) {
		super(returnCode, cause);
	}

}
