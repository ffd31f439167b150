/*
 * Extends Exception directly, so a catch of KeyValueStorageException misses it. It keeps its own
 * ErrorCode, set by either constructor and read through getError().
 */
package com.rensatec.sl.ar.android.storage.pss.exception;

import welvinia.ErrorCode;

/**
 * The security configuration could not be read or is invalid.
 */
public class ConfigurationException extends Exception {

    private final ErrorCode error;

    public ConfigurationException(ErrorCode error, String message) {
        super(message);
        this.error = error;
    }

    public ConfigurationException(ErrorCode error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public ErrorCode getError() {
        return error;
    }
}
