/*
 * Holds the four values shared by the request types and writes the common part of their JSON.
 * Subclasses override toJson, call it first and then add their own keys, and toJsonString
 * serializes whatever the most derived toJson returns.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
	
	private final static String SALT_KEY = "salt";
	private final static String REQUEST_APP_DATA_KEY = "requestAppData";

	private String authenticationCode;
	private String salt;
	private String deviceIdentifier;
	private String requestAppData;
	
	public BaseRequest(String authenticationCode, String salt, String deviceIdentifier , String requestAppData) {
		this.authenticationCode = authenticationCode;
		this.salt = salt;
		this.deviceIdentifier = deviceIdentifier;
		this.requestAppData = requestAppData;
	}

	protected JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(SALT_KEY, salt);
		// When requestAppData is null the key is left out, while salt is always put.
		if (requestAppData != null) {
			json.put(REQUEST_APP_DATA_KEY, requestAppData);
		}
		return json;
	}
	
	/**
	 * Because of dynamic dispatch a subclass's toJson runs here, so the string also holds the
	 * subclass keys.
	 */
	public String toJsonString() throws JSONException {
		return toJson().toString();
	}

	public String getAuthenticationCode() {
		return authenticationCode;
	}
	
	public String getSalt() {
		return salt;
	}
	
	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}
	
	public String getRequestAppData() {
		return requestAppData;
	}
	
}
