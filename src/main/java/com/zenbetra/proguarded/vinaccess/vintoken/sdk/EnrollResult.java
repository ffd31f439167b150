package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Map;

/**
 * The token made by an R2/R3 enrollment and the reply headers.
 */
public class EnrollResult {

	private final StoredToken token;

	private final Map<String, String> headers;

	public EnrollResult(StoredToken token, Map<String, String> headers) {
		this.token = token;
		this.headers = headers;
	}

	public StoredToken getToken() {
		return token;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
