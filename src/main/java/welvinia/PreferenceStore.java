package welvinia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Implementación de un acceso mediante key-value de los datos compartidos de las {@link SharedPreferences}.
 */
public class PreferenceStore {

    private Context context;
    private SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.context = context;
        // The file is private to the app. All keys are namespaced by prefixKey, so they cannot
        // clash with other entries in the same file.
        this.preferences = context.getSharedPreferences("PSSPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Pone el prefijo '__pss__' a la key.
     *
     * @param key Una instancia de {@link String}
     * @return un String con el prefijo (String)
     */
    private String prefixKey(String key) {
        // e.g. "token" is stored as "__pss__token".
        return "__pss__".concat(key);
    }

    public String getValue(String key) {
        // Returns null when the key is absent.
        return preferences.getString(prefixKey(key), null);
    }

    public void putValue(String key, String value) {
        preferences.edit().putString(prefixKey(key), value).apply();
    }

    public boolean hasKey(String key) {
        return preferences.contains(prefixKey(key));
    }
}
