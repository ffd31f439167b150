/*
 * Joins a base URL with query parameters encoded as UTF-8 form values, keeping the pairs in call
 * order.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base URL plus URL-encoded query parameters.
 */
public class UrlBuilder {

	private final String baseUrl;

	private final StringBuilder query = new StringBuilder();

	public UrlBuilder(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public static UrlBuilder create(String baseUrl) {
		return new UrlBuilder(baseUrl);
	}

	public UrlBuilder addParameter(String name, String value) {
		try {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public String build() {
		if (query.length() == 0) {
			return baseUrl;
		}
		return baseUrl + (baseUrl.contains("?") ? "&" : "?") + query;
	}
}
