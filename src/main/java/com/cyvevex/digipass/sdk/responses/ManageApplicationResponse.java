package com.cyvevex.digipass.sdk.responses;

/**
 * Answer of enabling or disabling an application: the updated dynamic vector.
 */
public class ManageApplicationResponse extends VectorResponse {

    public ManageApplicationResponse(int returnCode) {
        super(returnCode, null);
    }

    public ManageApplicationResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public ManageApplicationResponse(int returnCode, byte[] dynamicVector) {
        super(returnCode, (byte) 0, dynamicVector, 0);
    }
}
