package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * Result of a UtilitiesSDK crypto call: a return code (0 on success) and the output data.
 */
public class UtilitiesSDKCryptoResponse {

    private final int returnCode;
    private final byte[] outputData;

    public UtilitiesSDKCryptoResponse(int returnCode) {
        this(returnCode, null);
    }

    public UtilitiesSDKCryptoResponse(int returnCode, byte[] outputData) {
        this.returnCode = returnCode;
        this.outputData = outputData;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public byte[] getOutputData() {
        return outputData;
    }
}
