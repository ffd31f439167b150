/*
 * Adds no state to KeyValueStorageException; both constructors pass the ErrorCode, message and
 * optional cause to it, and getError() returns the code.
 */
package com.rensatec.sl.ar.android.storage.pss.exception;

import welvinia.ErrorCode;

/**
 * An argument failed its checks.
 */
public class ArgumentException extends KeyValueStorageException {

    public ArgumentException(ErrorCode error, String message) {
        super(error, message);
    }

    public ArgumentException(ErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
