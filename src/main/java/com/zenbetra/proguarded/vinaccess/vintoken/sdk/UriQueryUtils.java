package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.net.URI;

public class UriQueryUtils {

	private static final String PARAM_SEPARATOR = "&";
	private static final String KEY_VALUE_SEPARATOR = "=";

	private UriQueryUtils() {
	}
	
	/**
	 * A missing or non-numeric value returns defaultVal.
	 */
	public static int getIntQueryParam(URI uri, String key, int defaultVal) {
		int param = defaultVal;
		String value = getQueryParam(uri, key);
		if(value == null)
			return defaultVal;
		try {
			param = Integer.parseInt(value);
		} catch(NumberFormatException nfe) {
			return defaultVal;
		}
		return param;
	}
	
	public static long getLongQueryParam(URI uri, String key, long defaultVal) {
		long param = defaultVal;
		String value = getQueryParam(uri, key);
		if(value == null)
			return defaultVal;
		try {
			param = Long.parseLong(value);
		} catch(NumberFormatException nfe) {
			return defaultVal;
		}
		return param;
	}
	
	/**
	 * Returns the first parameter whose name equals key. Names and values are decoded after the raw
	 * query is split, and a later duplicate key is ignored. The match is by prefix
	 * "key=", so a key containing regex-free text only matches whole names.
	 */
	public static String getQueryParam(URI uri, String key) {
		if(uri == null)
			return null;
		String query = uri.getRawQuery();
		if (query != null && query.trim().length() > 0) {
			String[] params = query.split(PARAM_SEPARATOR);
			for (String param : params) {
				int sep = param.indexOf(KEY_VALUE_SEPARATOR);
				if (sep >= 0 && decode(param.substring(0, sep)).equals(key)) {
					return decode(param.substring(sep + 1, param.length()));
				}
			}
		}
		return null;
	}
	
	private static String decode(String raw) {
		String decoded = URI.create("?" + raw).getQuery();
		return decoded == null ? "" : decoded;
	}

	public static String getQueryParamOrDefault(URI uri, String key, String defaultValue) {
		String value = getQueryParam(uri, key);
		return (value == null ? defaultValue : value);
	}


}
