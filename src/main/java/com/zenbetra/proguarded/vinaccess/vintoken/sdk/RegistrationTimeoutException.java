package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

/**
 * This is the exception that is released at the token registration operation
 * when the registration the process exceeds timeout.
 * 
 * 
 */
public class RegistrationTimeoutException extends RegistrationException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = -8677078669599776518L;

	/**
	 * @see RegistrationException#RegistrationException(int)
	 * @param returnCode
	 */
	public RegistrationTimeoutException(int returnCode) {
		// This is a RegistrationException, so it is caught by handlers for RegistrationException.
		super(returnCode);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, int, String)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 */
	public RegistrationTimeoutException(int appReturnCode, int superReturnCode, String message) {
		super(appReturnCode, superReturnCode, message);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, int, String, Throwable)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 * @param cause
	 */
	public RegistrationTimeoutException(int appReturnCode, int superReturnCode, String message, Throwable cause) {
		super(appReturnCode, superReturnCode, message, cause);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public RegistrationTimeoutException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public RegistrationTimeoutException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public RegistrationTimeoutException(int returnCode, Throwable cause) {
		super(returnCode, cause);
	}

	/**
	 * @see RegistrationException#RegistrationException(VinTokenException)
	 * @param ex
	 */
	public RegistrationTimeoutException(VinTokenException ex) {
		// Builds a new exception from an existing VinTokenException.
		super(ex);
	}

}
