package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * This is the exception that ends in a registration conflict.
 * 
 * 
 */
public class RegistrationConflictException extends RegistrationException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 1923190043724291117L;

	/**
	 * @see RegistrationException#RegistrationException(int)
	 * @param returnCode
	 */
	public RegistrationConflictException(int returnCode) {
		// This is a RegistrationException, so code that catches RegistrationException also catches
		// registration conflicts.
		super(returnCode);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public RegistrationConflictException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public RegistrationConflictException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see RegistrationException#RegistrationException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public RegistrationConflictException(int returnCode, Throwable cause) {
		// It offers only the constructors that take one return code. There is no overload with app
		// and super codes and none that copies another exception.
		super(returnCode, cause);
	}

}
