package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

/**
 * Exception that is released at the token store
 *
 */
public class TokenStoreException extends VinTokenException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 1557798805441575649L;

	/**
	 * @see VinTokenException#VinTokenException(int)
	 * @param returnCode
	 */
	public TokenStoreException(int returnCode) {
		// Unlike the other exceptions in this package, this one has no constructor taking two
		// codes and none copying a VinTokenException.
		super(returnCode);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public TokenStoreException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public TokenStoreException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see VinTokenException#VinTokenException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public TokenStoreException(int returnCode, Throwable cause) {
		super(returnCode, cause);
	}

}
