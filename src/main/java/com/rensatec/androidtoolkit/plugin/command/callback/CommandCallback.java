/*
 * Reply channel for one command call: the sendEvent overloads carry nothing, text or JSON, and the
 * sendError overloads carry an ErrorMessage, text or a JSON object.
 */
package com.rensatec.androidtoolkit.plugin.command.callback;

import com.rensatec.androidtoolkit.plugin.response.ErrorMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers a command call: one event or one error.
 */
public interface CommandCallback {

    void sendEvent();

    void sendEvent(String event);

    void sendEvent(JSONObject event);

    void sendEvent(JSONArray event);

    void sendError(ErrorMessage error);

    void sendError(String error);

    void sendError(JSONObject error);
}
