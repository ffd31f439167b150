/*
 * Lists the authentication modes by numeric code and picks one for an activation code from device
 * configuration, falling back to SOAP.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;

public enum AuthMode {
    SOAP(0),
    REST(1),
    R2(2),
    R3(3);

    private static final String CONFIG_PREFIX = "com.grupobbva.ks.js.servicio.";
    private static final String MODE_SUFFIX = ".mode";
    private final int code;

    private AuthMode(int code) {
        this.code = code;
    }

    /**
     * Linear search over the constants; returns null rather than throwing when no constant has the
     * code, for example 7.
     */
    public static AuthMode fromCode(int code) {
        AuthMode result = null;
        AuthMode[] modes;
        int count = (modes = copyValues()).length;

        for(int index = 0; index < count; ++index) {
            AuthMode mode = modes[index];
            if(mode.code == code) {
                result = mode;
                break;
            }
        }

        return result;
    }

    /**
     * Only ten-character codes are looked up: for "AB12345678" the key is built from prefix "AB"
     * plus ".mode", and its integer goes to fromCode, so an unmatched value yields null, not SOAP.
     * Any other length or a missing key gives SOAP, and a null authCode throws
     * NullPointerException.
     */
    public static AuthMode fromAuthCode(DeviceConfig deviceInfo, String authCode) {
        AuthMode authMode;
        if(authCode.length() == 10) {
            String prefix = authCode.substring(0, 2);
            if(deviceInfo.containsKey("com.grupobbva.ks.js.servicio." + prefix + ".mode")) {
                authMode = fromCode(deviceInfo.getInt("com.grupobbva.ks.js.servicio." + prefix + ".mode", SOAP.code));
            } else {
                authMode = SOAP;
            }
        } else {
            authMode = SOAP;
        }

        return authMode;
    }

    public static AuthMode fromName(String name) {
        return Enum.valueOf(AuthMode.class, name);
    }

    public static AuthMode[] copyValues() {
        return values().clone();
    }

    public int getCode() {
        return this.code;
    }
}
