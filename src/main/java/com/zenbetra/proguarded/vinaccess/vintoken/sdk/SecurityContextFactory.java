/*
 * Holds the endpoints, app id and certificate-verification settings for enrolment, first from
 * global configuration and then narrowed per activation-code prefix by applyAuthCode.
 * EnrollContext reads getAppId, so applyAuthCode must run before EnrollContext.init for a
 * prefix-specific app id to take effect.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;

public class SecurityContextFactory {
    private static final String ENDPOINTS_FORMAT = "com.grupobbva.ks.js.servicio.%s.endpoints";
    private static final String APPID_FORMAT = "com.grupobbva.ks.js.servicio.%s.appid";
    private static final String CERTMAP_FORMAT = "com.grupobbva.ks.js.servicio.%s.certmap";
    private static final String ENDPOINTS_KEY = "com.grupobbva.ks.js.servicio.endpoints";
    private static final String APPID_KEY = "com.grupobbva.ks.js.servicio.appid";
    private static final String DEFAULT_APPID = "CASH";
    private String appId;
    private String endpoints;
    private VerificationSettings certMap;
    private DeviceConfig config;

    public SecurityContextFactory(DeviceConfig config) {
        this.config = config;
        this.loadDefaults(config);
    }

    /**
     * Endpoints stay null when the key is absent; the app id defaults to CASH and the verification
     * settings start from the value 7.
     */
    private void loadDefaults(DeviceConfig deviceInfo) {
        this.endpoints = deviceInfo.getProperty("com.grupobbva.ks.js.servicio.endpoints");
        this.certMap = new VerificationSettings(7);
        this.appId = deviceInfo.getProperty("com.grupobbva.ks.js.servicio.appid", "CASH");
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * Overrides endpoints and app id only where a prefix-specific key exists, keeping earlier
     * values otherwise, but always replaces the verification settings, defaulting to 7. An invalid
     * code has a null prefix, and String.format then puts the text null into each key.
     */
    public void applyAuthCode(ActivationRequest authcodeDTO) {
        if(authcodeDTO == null) {
            throw new IllegalArgumentException("Null param [authcodeDTO]");
        } else {
            String s = this.config.getProperty(String.format("com.grupobbva.ks.js.servicio.%s.endpoints", new Object[]{authcodeDTO.getPrefix()}));
            if(s != null) {
                this.endpoints = s;
            }

            s = this.config.getProperty(String.format("com.grupobbva.ks.js.servicio.%s.appid", new Object[]{authcodeDTO.getPrefix()}));
            if(s != null) {
                this.appId = s;
            }

            int m = this.config.getInt(String.format("com.grupobbva.ks.js.servicio.%s.certmap", new Object[]{authcodeDTO.getPrefix()}), 7);
            this.certMap = new VerificationSettings(m);
        }
    }

    public String getEndpoints() {
        return this.endpoints;
    }

    public VerificationSettings getCertMap() {
        return this.certMap;
    }
}
