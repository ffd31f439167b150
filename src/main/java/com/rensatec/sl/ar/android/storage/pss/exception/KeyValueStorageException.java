/*
 * Checked base of ArgumentException, CryptoException and ProviderClientException among others. The
 * ErrorCode is fixed at construction and read with getError(), and the two-argument constructor
 * leaves the cause unset.
 */
package com.rensatec.sl.ar.android.storage.pss.exception;

import welvinia.ErrorCode;

/**
 * Error of the key-value storage layer, carrying its ErrorCode.
 */
public class KeyValueStorageException extends Exception {

    private final ErrorCode error;

    public KeyValueStorageException(ErrorCode error, String message) {
        super(message);
        this.error = error;
    }

    public KeyValueStorageException(ErrorCode error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public ErrorCode getError() {
        return error;
    }
}
