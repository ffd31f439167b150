package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * Tells whether the enrollment service can be reached.
 */
public interface ConnectivityChecker {

	boolean isReachable(String url) throws NetworkCheckException;

	/**
	 * @param mode 0 = only check that a network is up; otherwise the endpoint is opened too.
	 */
	boolean isReachableInMode(String url, int mode) throws NetworkCheckException;

	default boolean check(String url, int mode) throws NetworkCheckException {
		return isReachableInMode(url, mode);
	}
}
