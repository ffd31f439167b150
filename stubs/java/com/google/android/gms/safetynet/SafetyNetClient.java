// Stand-in for Google Play services SafetyNetClient (not served; Google cannot be reached here):
// only the members this program calls. attest answers an unsigned verdict built from the request
// (nonce, package, time) with no integrity passed and no certificate chain; harmful apps and the
// verify-apps setting answer what the stand-in was told through setHarmfulApps/setVerifyAppsEnabled.
package com.google.android.gms.safetynet;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SafetyNetClient {

    private static List<HarmfulAppsData> harmfulApps = new ArrayList<>();
    private static long lastScanTimeMs;
    private static boolean verifyAppsEnabled;

    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public static void setHarmfulApps(List<HarmfulAppsData> apps, long scanTimeMs) {
        harmfulApps = apps;
        lastScanTimeMs = scanTimeMs;
    }

    public static void setVerifyAppsEnabled(boolean enabled) {
        verifyAppsEnabled = enabled;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        try {
            JSONObject header = new JSONObject().put("alg", "RS256").put("x5c", new JSONArray());
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", context.getPackageName())
                    .put("apkDigestSha256", "")
                    .put("apkCertificateDigestSha256", new JSONArray())
                    .put("ctsProfileMatch", false)
                    .put("basicIntegrity", false)
                    .put("evaluationType", "BASIC");
            return Tasks.forResult(new SafetyNetApi.AttestationResponse(part(header) + "." + part(payload) + "."));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    public Task<SafetyNetApi.HarmfulAppsResponse> listHarmfulApps() {
        return Tasks.forResult(new SafetyNetApi.HarmfulAppsResponse(harmfulApps, lastScanTimeMs));
    }

    /** Answers as if the user accepted turning verify apps on. */
    public Task<SafetyNetApi.VerifyAppsUserResponse> enableVerifyApps() {
        verifyAppsEnabled = true;
        return Tasks.forResult(new SafetyNetApi.VerifyAppsUserResponse(true));
    }

    public Task<SafetyNetApi.VerifyAppsUserResponse> isVerifyAppsEnabled() {
        return Tasks.forResult(new SafetyNetApi.VerifyAppsUserResponse(verifyAppsEnabled));
    }

    private static String part(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
