/*
 * Unchecked like ProviderException but separate from it and from KeyValueStorageException, so
 * catching either of those misses it. The ErrorCode given to a constructor is kept and returned by
 * getError().
 */
package com.rensatec.sl.ar.android.storage.pss.exception;

import welvinia.ErrorCode;

/**
 * A caller or partner failed the security checks.
 */
public class SecurityManagerException extends RuntimeException {

    private final ErrorCode error;

    public SecurityManagerException(ErrorCode error, String message) {
        super(message);
        this.error = error;
    }

    public SecurityManagerException(ErrorCode error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public ErrorCode getError() {
        return error;
    }
}
