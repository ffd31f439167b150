package com.cyvevex.digipass.sdk.responses;

/**
 * Answer of an activation: the new dynamic vector and, for the activations that build it, the
 * static vector.
 */
public class ActivationResponse extends VectorResponse {

    private byte[] staticVector;

    public ActivationResponse(int returnCode) {
        super(returnCode, null);
    }

    public ActivationResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public ActivationResponse(int returnCode, byte status, byte[] dynamicVector, int attemptLeft) {
        super(returnCode, status, dynamicVector, attemptLeft);
    }

    public byte[] getStaticVector() {
        return staticVector;
    }

    public void setStaticVector(byte[] staticVector) {
        this.staticVector = staticVector;
    }
}
