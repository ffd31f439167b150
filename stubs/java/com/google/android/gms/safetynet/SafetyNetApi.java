// Stand-in for Google Play services SafetyNet's response types (not served): only the members
// this program calls.
package com.google.android.gms.safetynet;

import java.util.List;

public interface SafetyNetApi {

    class AttestationResponse {
        private final String jwsResult;

        AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        /** The verdict as a JWS: Base64url header, payload and signature joined by dots. */
        public String getJwsResult() {
            return jwsResult;
        }
    }

    class HarmfulAppsResponse {
        private final List<HarmfulAppsData> harmfulApps;
        private final long lastScanTimeMs;

        HarmfulAppsResponse(List<HarmfulAppsData> harmfulApps, long lastScanTimeMs) {
            this.harmfulApps = harmfulApps;
            this.lastScanTimeMs = lastScanTimeMs;
        }

        public List<HarmfulAppsData> getHarmfulAppsList() {
            return harmfulApps;
        }

        public long getLastScanTimeMs() {
            return lastScanTimeMs;
        }
    }

    class VerifyAppsUserResponse {
        private final boolean enabled;

        VerifyAppsUserResponse(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isVerifyAppsEnabled() {
            return enabled;
        }
    }
}
