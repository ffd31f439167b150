package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

/**
 * The OTP URI exception
 * 
 *
 */
public class OtpUriException extends VinTokenException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = -5886263172060217630L;

	/**
	 * @see VinTokenException#VinTokenException(int)
	 * @param returnCode
	 */
	public OtpUriException(int returnCode) {
		// Thrown by OtpAuthUriParser with codes 3603 to 3610. KeyUriRegistrar copies the code and
		// message into a RegistrationException.
		super(returnCode);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, int, String)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 */
	public OtpUriException(int appReturnCode, int superReturnCode, String message) {
		super(appReturnCode, superReturnCode, message);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, int, String, Throwable)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 * @param cause
	 */
	public OtpUriException(int appReturnCode, int superReturnCode, String message, Throwable cause) {
		super(appReturnCode, superReturnCode, message, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public OtpUriException(int returnCode, String message) {
		// The parser uses only this overload, one return code plus a message.
		super(returnCode, message);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public OtpUriException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public OtpUriException(int returnCode, Throwable cause) {
		super(returnCode, cause);
	}

}
