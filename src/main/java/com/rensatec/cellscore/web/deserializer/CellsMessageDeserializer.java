/*
 * Parses a page message's JSON text into a CellsMessage: operation, route and channel are read as
 * strings when present and not null, and an object under value is copied entry by entry into a new
 * Bundle.
 */
package com.rensatec.cellscore.web.deserializer;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rensatec.cells.bridge.JsMessageDeserializer;
import com.rensatec.cellscore.helper.BundleHelper;
import com.rensatec.cellscore.web.data.CellsMessage;

import java.util.Map;

/**
 * Reads a page message {"operation", "route", "channel", "value": {...}}; the value becomes a Bundle.
 */
public class CellsMessageDeserializer implements JsMessageDeserializer<CellsMessage> {
    private final Gson mGson = new Gson();

    @Override
    public CellsMessage deserialize(String message) {
        // Text that is not a JSON object throws here, and nothing in this method catches it.
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        Bundle value = new Bundle();
        if (json.has("value") && json.get("value").isJsonObject()) {
            // Gson reads JSON numbers in such a map as Double, so 3 arrives as 3.0.
            Map<String, Object> map = mGson.fromJson(json.get("value"), new TypeToken<Map<String, Object>>() { }.getType());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                BundleHelper.addObjectToBundle(value, entry.getKey(), entry.getValue());
            }
        }
        return new CellsMessage(string(json, "operation"), string(json, "route"), string(json, "channel"), value);
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }
}
