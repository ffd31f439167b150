package com.cyvevex.digipass.sdk.responses;

/**
 * Answer of a password validation: attempts left and, when the password is right, the
 * encryption key it opens.
 */
public class ValidationResponse extends VectorResponse {

    private byte[] encryptionKey;

    public ValidationResponse(int returnCode) {
        super(returnCode, null);
    }

    public ValidationResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public ValidationResponse(int returnCode, byte status, byte[] dynamicVector, int attemptLeft, byte[] encryptionKey) {
        super(returnCode, status, dynamicVector, attemptLeft);
        this.encryptionKey = encryptionKey;
    }

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }
}
