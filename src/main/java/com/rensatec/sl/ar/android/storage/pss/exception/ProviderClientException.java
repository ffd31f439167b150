/*
 * Adds no fields to KeyValueStorageException; the ErrorCode, message and optional cause go
 * straight to the base constructors, and getError() reads the code back.
 */
package com.rensatec.sl.ar.android.storage.pss.exception;

import welvinia.ErrorCode;

/**
 * A content resolver operation against a provider failed.
 */
public class ProviderClientException extends KeyValueStorageException {

    public ProviderClientException(ErrorCode error, String message) {
        super(error, message);
    }

    public ProviderClientException(ErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
