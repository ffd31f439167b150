package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Request handed by the engines to the token handlers and the OTP provider: plain parameters
 * ("authcode", "pin", "uri", "challenge", "type", "stepsfwd"...) plus the token it refers to and
 * any extra enroll options (headers) given by the caller.
 */
public class OtpRequest extends Properties {

	private static final long serialVersionUID = 1L;

	private StoredToken token;

	private final Map<String, String> enrollOptions = new HashMap<String, String>();

	public StoredToken getToken() {
		return token;
	}

	public void setToken(StoredToken token) {
		this.token = token;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addParameters(Map params) {
		for (Object entry : params.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			if (e.getKey() != null && e.getValue() != null) {
				enrollOptions.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
	}

	public Map<String, String> getEnrollOptions() {
		return enrollOptions;
	}
}
