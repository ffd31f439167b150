/*
 * Adds a device serial to the parameters held by EnrollParams; the remaining six constructor
 * arguments are passed to the superclass in the same order, with deviceSerial taken out from
 * between host and sdkVersion.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public class R2EnrollParams extends EnrollParams {
    private String deviceSerial;

    public R2EnrollParams(String imei, String host, String deviceSerial, String sdkVersion, String appId, String devicePassword, String refuser) {
        super(imei, host, sdkVersion, appId, devicePassword, refuser);
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceSerial() {
        return this.deviceSerial;
    }
}
