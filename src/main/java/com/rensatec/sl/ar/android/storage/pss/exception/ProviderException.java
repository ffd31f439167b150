/*
 * Unchecked, since it extends RuntimeException, so KeyValueProvider throws it from its Uri checks
 * without declaring it. The ErrorCode set at construction is read with getError().
 */
package com.rensatec.sl.ar.android.storage.pss.exception;

import welvinia.ErrorCode;

/**
 * Error raised inside the content provider operations.
 */
public class ProviderException extends RuntimeException {

    private final ErrorCode error;

    public ProviderException(ErrorCode error, String message) {
        super(message);
        this.error = error;
    }

    public ProviderException(ErrorCode error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public ErrorCode getError() {
        return error;
    }
}
