package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * This is the exception that is released at the token registration operation
 * when a token already exists.
 * 
 * 
 */
public class TokenAlreadyExistsException extends RegistrationException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = -6351340637332860879L;

	/**
	 * @see RegistrationException#RegistrationException(int)
	 * @param returnCode
	 */
	public TokenAlreadyExistsException(int returnCode) {
		// This is a RegistrationException, so handlers that catch RegistrationException receive it
		// too.
		super(returnCode);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public TokenAlreadyExistsException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public TokenAlreadyExistsException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public TokenAlreadyExistsException(int returnCode, Throwable cause) {
		// Only the constructors that take one return code are provided.
		super(returnCode, cause);
	}

}
