/*
 * Loads a named JSON asset when the object is built, keeping both its raw bytes and a map parsed
 * from them, and can later check whether a companion signature asset exists. Every read or parse
 * failure surfaces as InitializationException with its own code, so construction either yields a
 * parsed config or throws.
 */
package welvinia;

import android.content.Context;

import com.rensatec.sl.ar.android.welvinia.exception.InitializationException;
import com.rensatec.sl.ar.android.welvinia.tools.JsonUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * La clase encargada de proporcionar acceso a la configuración del Assets.
 */
public class AssetConfig {
    private final Context context;
    private final String assetName;
    private Map<String, Object> config;

    private final byte[] content;

    public AssetConfig(Context context, String assetName) throws InitializationException {
        this.context = context;
        this.assetName = assetName;
        try {
            InputStream stream = context.getAssets().open(assetName);
            // The buffer length is taken from available() before a single read call fills it.
            this.content = new byte[stream.available()];
            stream.read(content);
            stream.close();

            // The bytes are decoded as UTF-8, and the text must be a JSON object at the top level;
            // a top-level array makes the JSONObject constructor throw JSONException.
            String str = new String(this.content, "UTF-8");
            this.config = JsonUtils.toMap(new JSONObject(str));

        } catch (FileNotFoundException e) {
            throw new InitializationException("welvinia_config_config_not_found",
                    "Config file [" + assetName + "] not found", e);
        } catch (IOException e) {
            throw new InitializationException("welvinia_config_config_io_error",
                    "Error accessing config file [" + assetName + "]: " + e.getMessage(), e);
        } catch (JSONException e) {
            throw new InitializationException("welvinia_config_config_json_error",
                    "Error parsing json file [" + assetName + "]: " + e.getMessage(), e);
        }
    }

    /**
     * Comprueba la firma.
     *
     * @return true si la firma está presente
     */
    public boolean isSignaturePresent() throws InitializationException {
        // For an asset named config.json this opens config.json.sig.
        String signatureName = assetName + ".sig";
        try {
            InputStream stream = context.getAssets().open(signatureName);
            int available = stream.available();
            stream.read(new byte[available]);
            stream.close();
            // An existing but empty signature asset gives false, while a missing one throws
            // instead of returning false.
            return available > 0;
        } catch (FileNotFoundException e) {
            throw new InitializationException("welvinia_config_verify_signature_not_found",
                    "Config file signature [" + signatureName + "] not found", e);
        } catch (IOException e) {
            throw new InitializationException("welvinia_config_verify_signature_io_error",
                    "Error accessing config file signature [" + signatureName + "]: " + e.getMessage(), e);
        }
    }
}
