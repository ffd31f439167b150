/*
 * Builds the JSON body of an application authentication request by adding the authentication code,
 * application code and device identifier to the salt and optional requestAppData that the parent
 * writes.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAuthRequest extends BaseRequest {
	
	private static final String AUTHENTICATION_CODE_KEY = "authenticationCode";
	private static final String APPLICATION_CODE_KEY = "applicationCode";
	private static final String DEVICE_IDENTIFIER_KEY = "deviceIdentifier";
	
	private String applicationCode;
	
	public AppAuthRequest(String authenticationCode, String salt, String deviceIdentifier, String applicationCode, String requestAppData) {
		super(authenticationCode, salt, deviceIdentifier, requestAppData);
		this.applicationCode = applicationCode;
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		// These are the same values the activation request sends, but here they go under
		// authenticationCode and deviceIdentifier instead of activationData and deviceId.
		json.put(AUTHENTICATION_CODE_KEY, super.getAuthenticationCode());
		json.put(APPLICATION_CODE_KEY, applicationCode);
		json.put(DEVICE_IDENTIFIER_KEY, super.getDeviceIdentifier());
		return json;
	}
	
	public String getApplicationCode() {
		return applicationCode;
	}
	
}
