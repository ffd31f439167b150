package com.rensatec.proguarded.android.sslpinning;

import org.json.JSONObject;

import java.util.Map;

/**
 * The client parameters sent to the update server in the X-SSLPinning-Params header.
 */
public class ServerParams {
	private final Map<String, String> params;

	public ServerParams(final Map<String, String> params) {
		this.params = params;
	}

	public String serialize() {
		return new JSONObject(params).toString();
	}
}
