/*
 * Loads the shared storage's security level and fingerprints into one process-wide instance.
 * initialize reads the provider's manifest meta-data, opens the asset it names and parses the
 * JSON. It replaces both fields only after every check passes, so a failed call leaves the earlier
 * values in place. Before the first successful call the level is null and the fingerprint set is
 * empty. init makes the same call but rewraps ConfigurationException as KeyValueStorageException,
 * keeping its error code.
 */
package welvinia;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.util.Log;

import com.rensatec.sl.ar.android.storage.pss.exception.ArgumentException;
import com.rensatec.sl.ar.android.storage.pss.exception.ConfigurationException;
import com.rensatec.sl.ar.android.storage.pss.exception.KeyValueStorageException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Security level and valid fingerprints of the shared storage. The provider's manifest entry
 * names the configuration asset in its meta-data "welvinia.config"; the asset holds
 * {"securityLevel": "signature", "fingerprints": [{"mdAlgorithm": .., "value": ..}]}.
 */
public class SecurityConfig {

    private static final String TAG = "SecurityConfig";
    private static final String METADATA_CONFIG = "welvinia.config";

    /**
     * Created eagerly with the class; getInstance always returns this object.
     */
    private static final SecurityConfig INSTANCE = new SecurityConfig();

    private SecurityLevel securityLevel;
    private FingerprintSet fingerprints = new FingerprintSet();

    private SecurityConfig() {
    }

    public static SecurityConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String providerClassName) throws KeyValueStorageException {
        try {
            initialize(context, providerClassName);
        } catch (ConfigurationException ex) {
            throw new KeyValueStorageException(ex.getError(), ex.getMessage(), ex);
        }
    }

    public synchronized void initialize(Context context, String providerClassName) throws ConfigurationException {
        Bundle metaData;
        try {
            // Looks up the provider component by this package's name and the given class.
            // GET_META_DATA is passed because the metaData bundle would not be filled without it.
            ProviderInfo info = context.getPackageManager().getProviderInfo(
                    new ComponentName(context.getPackageName(), providerClassName),
                    PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException ex) {
            throw new ConfigurationException(ErrorCode.ERR_CONFIG_MANIFEST_PROVIDER_INFO,
                    "Provider [" + providerClassName + "] not found in the manifest", ex);
        }
        // An entry with no meta-data and one without this key both end in
        // ERR_CONFIG_METADATA_NOT_FOUND.
        String assetName = metaData == null ? null : metaData.getString(METADATA_CONFIG);
        if (assetName == null || assetName.isEmpty()) {
            throw new ConfigurationException(ErrorCode.ERR_CONFIG_METADATA_NOT_FOUND,
                    "Meta-data [" + METADATA_CONFIG + "] not found for provider [" + providerClassName + "]");
        }

        JSONObject json = new JSONObject();
        try (InputStream stream = context.getAssets().open(assetName)) {
            byte[] content = new byte[stream.available()];
            stream.read(content);
            json = new JSONObject(new String(content, "UTF-8"));
        } catch (IOException ex) {
            throw new ConfigurationException(ErrorCode.ERR_CONFIG_ASSETS_FILE,
                    "Could not read configuration asset [" + assetName + "]", ex);
        } catch (JSONException ex) {
            throw new ConfigurationException(ErrorCode.ERR_CONFIG_PARSING_CONFIGURATION,
                    "Could not parse configuration asset [" + assetName + "]", ex);
        }

        // The null fallback makes a missing key and an empty string fail the same way.
        String level = json.optString("securityLevel", null);
        if (level == null || level.isEmpty()) {
            throw new ConfigurationException(ErrorCode.ERR_CONFIG_EMPTY_REQUIRED_CONFIGURATION,
                    "Required value [securityLevel] is empty");
        }
        List<Fingerprint> list = new ArrayList<>();
        // A missing fingerprints array is accepted and yields an empty set, while any malformed
        // element fails the whole load.
        JSONArray items = json.optJSONArray("fingerprints");
        try {
            for (int i = 0; items != null && i < items.length(); i++) {
                list.add(Fingerprint.fromJson(items.getJSONObject(i)));
            }
        } catch (JSONException | ArgumentException ex) {
            throw new ConfigurationException(ErrorCode.ERR_CONFIG_PARSING_FINGERPRINTS,
                    "Could not parse configuration fingerprints", ex);
        }
        // Both fields are set only here, after all parsing has succeeded.
        this.securityLevel = SecurityLevel.fromValue(level);
        this.fingerprints = new FingerprintSet(list);
        Log.d(TAG, "Security level: " + securityLevel);
    }

    public SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    public FingerprintSet getFingerprints() {
        return fingerprints;
    }
}
