/*
 * Contract for enrolling or synchronizing a token from an OtpRequest, each returning an
 * EnrollResponse.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public interface TokenHandler {
	EnrollResponse enroll(OtpRequest request)
			throws RegistrationException;

	EnrollResponse sync(OtpRequest request)
			throws RegistrationException;
}
