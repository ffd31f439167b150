package com.cyvevex.digipass.sdk.responses;

/**
 * Answer of a multi-device license activation: the new static and dynamic vectors and the device
 * code to send back to the server.
 */
public class MultiDeviceLicenseActivationResponse extends DigipassResponse {

    private byte[] staticVector;
    private byte[] dynamicVector;
    private String deviceCode;

    public MultiDeviceLicenseActivationResponse(int returnCode) {
        super(returnCode);
    }

    public MultiDeviceLicenseActivationResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public MultiDeviceLicenseActivationResponse(int returnCode, byte[] staticVector, byte[] dynamicVector, String deviceCode) {
        super(returnCode);
        this.staticVector = staticVector;
        this.dynamicVector = dynamicVector;
        this.deviceCode = deviceCode;
    }

    public byte[] getStaticVector() {
        return staticVector;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }

    public String getDeviceCode() {
        return deviceCode;
    }
}
