package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * Exception released at the reachability check of the SDK when any operation
 * exceeds timeout establish at the check configuration.
 * <p/>
 * This exception is an extent of {@link NetworkCheckException}. It identifies
 * any timeout at the reachability check.
 * 
 * 
 */
public class NetworkTimeoutException extends NetworkCheckException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 1604901134301461951L;

	/**
	 * @see NetworkCheckException#NetworkCheckException(int)
	 * @param returnCode
	 */
	public NetworkTimeoutException(int returnCode) {
		// This is a NetworkCheckException, so handlers for that type also catch timeouts.
		super(returnCode);
	}

	/**
	 * @see NetworkCheckException#NetworkCheckException(int, int, String)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 */
	public NetworkTimeoutException(int appReturnCode, int superReturnCode, String message) {
		super(appReturnCode, superReturnCode, message);
	}

	/**
	 * @see NetworkCheckException#NetworkCheckException(int, int, String, Throwable)
	 * @param appReturnCode
	 * @param superReturnCode
	 * @param message
	 * @param cause
	 */
	public NetworkTimeoutException(int appReturnCode, int superReturnCode, String message, Throwable cause) {
		// Keeps the app code, the super code and the cause.
		super(appReturnCode, superReturnCode, message, cause);
	}

	/**
	 * @see NetworkCheckException#NetworkCheckException(int, String)
	 * @param returnCode
	 * @param message
	 */
	public NetworkTimeoutException(int returnCode, String message) {
		super(returnCode, message);
	}

	/**
	 * @see NetworkCheckException#NetworkCheckException(int, String, Throwable)
	 * @param returnCode
	 * @param message
	 * @param cause
	 */
	public NetworkTimeoutException(int returnCode, String message, Throwable cause) {
		super(returnCode, message, cause);
	}

	/**
	 * @see NetworkCheckException#NetworkCheckException(int, Throwable)
	 * @param returnCode
	 * @param cause
	 */
	public NetworkTimeoutException(int returnCode, Throwable cause) {
		super(returnCode, cause);
	}

}
