package com.rensatec.sl.ar.android.welvinia.exception;

/**
 * Checked error of the storage front, identified by a string code.
 */
public class StorageException extends Exception {

    private final String errorCode;

    public StorageException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
