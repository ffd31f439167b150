package com.cyvevex.digipass.sdk.responses;

/**
 * Answer of a call that only updates the token state (password change, encryption key change).
 */
public class GenericResponse extends VectorResponse {

    public GenericResponse(int returnCode) {
        super(returnCode, null);
    }

    public GenericResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public GenericResponse(int returnCode, byte status, byte[] dynamicVector) {
        super(returnCode, status, dynamicVector, 0);
    }

    public GenericResponse(int returnCode, byte status, byte[] dynamicVector, int attemptLeft) {
        super(returnCode, status, dynamicVector, attemptLeft);
    }
}
