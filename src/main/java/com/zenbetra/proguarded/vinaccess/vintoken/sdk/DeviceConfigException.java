package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

/**
 * This is the exception that is released at the device configuration.
 * 
 * 
 */
public class DeviceConfigException extends VinTokenException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = -4013786809924282378L;

	/**
	 * @see VinTokenException#VinTokenException(int)
	 * @param returnCode
	 */
	public DeviceConfigException(int returnCode) {
		// A DeviceConfigException thrown while reading device values is wrapped by KeyUriRegistrar
		// into a RegistrationException through the copying constructor.
		super(returnCode);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, int, String)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 */
	public DeviceConfigException(int appReturnCode, int superReturnCode, String message) {
		super(appReturnCode, superReturnCode, message);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, int, String, Throwable)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 * @param cause
	 */
	public DeviceConfigException(int appReturnCode, int superReturnCode, String message, Throwable cause) {
		super(appReturnCode, superReturnCode, message, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public DeviceConfigException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public DeviceConfigException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public DeviceConfigException(int returnCode, Throwable cause) {
		super(returnCode, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(VinTokenException)
	 * @param ex
	 */
	public DeviceConfigException(VinTokenException ex) {
		// KeyUriRegistrar passes exceptions of this type here through
		// RegistrationException(VinTokenException).
		super(ex);
	}

}
