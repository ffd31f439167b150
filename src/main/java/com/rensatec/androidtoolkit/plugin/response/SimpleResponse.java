/*
 * Builds one-level JSON objects for command replies: toJson wraps a single key/value pair, and
 * error gives {"code": n, "message": text}. A JSONException from put is rethrown as an unchecked
 * IllegalArgumentException, so callers handle no checked exception.
 */
package com.rensatec.androidtoolkit.plugin.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the small JSON answers of the commands.
 */
public final class SimpleResponse {

    private static final String CODE = "code";
    private static final String MESSAGE = "message";

    private SimpleResponse() {
    }

    public static JSONObject toJson(String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put throws for a null key or a NaN or infinite number, which reaches the
            // caller as IllegalArgumentException.
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public static JSONObject error(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put(CODE, code);
            json.put(MESSAGE, message);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
