package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * Enroll request values of the R3 (POST) mode.
 */
public class R3EnrollParams extends EnrollParams {

	public R3EnrollParams(String authenticationCode, String salt, String deviceIdentifier, String protocolVersion,
			String appId, String requestAppData) {
		super(authenticationCode, salt, deviceIdentifier, protocolVersion, appId, requestAppData);
	}
}
