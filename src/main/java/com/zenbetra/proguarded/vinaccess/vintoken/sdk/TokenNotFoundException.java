package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * This is the exception that is released at the token synchronization operation
 * when no token is found.
 * 
 * 
 */
public class TokenNotFoundException extends RegistrationException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = -1993114310562782368L;

	/**
	 * @see RegistrationException#RegistrationException(int)
	 * @param returnCode
	 */
	public TokenNotFoundException(int returnCode) {
		// This is a RegistrationException, so handlers that catch RegistrationException receive it
		// too.
		super(returnCode);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public TokenNotFoundException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public TokenNotFoundException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public TokenNotFoundException(int returnCode, Throwable cause) {
		// Only the constructors that take one return code are provided.
		super(returnCode, cause);
	}

}
