package com.rensatec.sl.ar.android.storage.mass.exception;

/**
 * Error of the mass storage layer, identified by a string code such as "mass_storage_get".
 */
public class MassException extends Exception {

    private final String errorCode;

    public MassException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MassException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
