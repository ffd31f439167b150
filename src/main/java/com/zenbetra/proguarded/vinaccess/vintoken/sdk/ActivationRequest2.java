/*
 * Builds the JSON body of an activation request: the parent's salt and optional requestAppData,
 * plus the auth-code hash, with the authentication code sent under activationData and the device
 * identifier under deviceId.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationRequest2 extends BaseRequest {
	
	private static final String ACTIVATION_DATA_KEY = "activationData";
	private static final String AUTH_CODE_HASH_KEY = "authCodeHash";
	private static final String DEVICE_ID_KEY = "deviceId";
	
	private String authCodeHash;
	
	public ActivationRequest2(String authenticationCode, String salt, String deviceIdentifier, String authCodeHash, String requestAppData) {
		super(authenticationCode, salt, deviceIdentifier, requestAppData);
		this.authCodeHash = authCodeHash;
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		// Starting from the parent's object keeps salt and requestAppData in every subclass
		// payload.
		JSONObject json = super.toJson();
		json.put(AUTH_CODE_HASH_KEY, authCodeHash);
		json.put(ACTIVATION_DATA_KEY, super.getAuthenticationCode());
		json.put(DEVICE_ID_KEY, super.getDeviceIdentifier());
		return json;
	}
	
	public String getAuthCodeHash() {
		return authCodeHash;
	}
	
}
