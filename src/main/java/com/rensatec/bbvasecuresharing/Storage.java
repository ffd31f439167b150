package com.rensatec.bbvasecuresharing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The key/value map a store file holds. {@link #toString()} gives the text written to the file and
 * {@link #fromRaw(String)} reads it back.
 */
class Storage extends HashMap<String, String> {

    /**
     * @param raw text written from {@link #toString()}; empty gives an empty storage.
     * @throws IllegalArgumentException when the text is not such a text.
     */
    static Storage fromRaw(String raw) {
        Storage storage = new Storage();
        if (raw == null || raw.isEmpty()) {
            return storage;
        }
        try {
            JSONObject json = new JSONObject(raw);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                storage.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return storage;
    }

    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }
}
