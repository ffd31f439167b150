package com.cyvevex.digipass.sdk.models;

/**
 * Failure while reading or checking the token vectors, with its SDK return code.
 */
public class CodecException extends Exception {

    private final int errorCode;

    public CodecException(int errorCode) {
        super("Return code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
