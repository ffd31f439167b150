package com.cyvevex.digipass.sdk.responses;

/**
 * Answer that carries the updated token state: status, dynamic vector and attempts left.
 */
public class VectorResponse extends DigipassResponse {

    private byte status;
    private byte[] dynamicVector;
    private int attemptLeft;

    public VectorResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public VectorResponse(int returnCode, byte status, byte[] dynamicVector, int attemptLeft) {
        super(returnCode);
        this.status = status;
        this.dynamicVector = dynamicVector;
        this.attemptLeft = attemptLeft;
    }

    public byte getStatus() {
        return status;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }

    public int getAttemptLeft() {
        return attemptLeft;
    }
}
