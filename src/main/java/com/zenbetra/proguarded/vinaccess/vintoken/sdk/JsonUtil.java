/*
 * Flattens a JSON object into a HashMap, recursing into nested objects while arrays stay
 * JSONArray, and reads optional strings with a fallback.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for the STS replies.
 */
public class JsonUtil {

	private JsonUtil() {
	}

	/**
	 * Top-level members of the object; nested objects become maps too.
	 */
	public static Map<String, Object> toMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.get(key);
			if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			} else if (value == JSONObject.NULL) {
				value = null;
			}
			map.put(key, value);
		}
		return map;
	}

	public static String optString(JSONObject json, String key, String defaultValue) {
		// The isNull check makes an explicit JSON null return defaultValue, the same as a missing
		// key or a null object.
		if (json == null || !json.has(key) || json.isNull(key)) {
			return defaultValue;
		}
		return json.optString(key, defaultValue);
	}
}
