package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

/**
 * Base class exception for token registration and updating
 * 
 * 
 */
public class RegistrationException extends TokenSdkException {

	/**
	 * The serial version
	 */
	private static final long serialVersionUID = -275891043971737054L;

	/**
	 * @see TokenSdkException#TokenSdkException(int)
	 * @param returnCode
	 */
	public RegistrationException(int returnCode) {
		// This is the only exception type thrown by KeyUriRegistrar.enroll and sync. Every
		// lower-level failure is converted into it.
		super(returnCode);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, int, String)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 */
	public RegistrationException(int appReturnCode, int superReturnCode, String message) {
		super(appReturnCode, superReturnCode, message);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, int, String, Throwable)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 * @param cause
	 */
	public RegistrationException(int appReturnCode, int superReturnCode, String message, Throwable cause) {
		super(appReturnCode, superReturnCode, message, cause);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public RegistrationException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public RegistrationException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public RegistrationException(int returnCode, Throwable cause) {
		super(returnCode, cause);
	}

	/**
	 * @see TokenSdkException#TokenSdkException(VinTokenException)
	 * @param ex
	 */
	public RegistrationException(VinTokenException ex) {
		// Used to wrap DeviceConfigException and TokenKeyException during enrollment.
		super(ex);
	}

}
