package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Properties;

/**
 * Answer of the token handlers and the OTP provider: the enrolled or used token, the OTP (payload)
 * and any plain result properties (e.g. "statussync").
 */
public class EnrollResponse extends Properties {

	private static final long serialVersionUID = 1L;

	private StoredToken token;

	private String payload;

	public StoredToken getToken() {
		return token;
	}

	public void setToken(StoredToken token) {
		this.token = token;
	}

	public void addToken(StoredToken token) {
		this.token = token;
	}

	public void setOtp(String otp) {
		this.payload = otp;
	}

	public String getPayload() {
		return payload;
	}
}
