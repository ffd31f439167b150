/*
 * Adds no state to KeyValueStorageException, so a catch of that base also catches this type; each
 * constructor forwards the ErrorCode, message and cause.
 */
package com.rensatec.sl.ar.android.storage.pss.exception;

import welvinia.ErrorCode;

/**
 * Key generation, encryption or decryption failed.
 */
public class CryptoException extends KeyValueStorageException {

    public CryptoException(ErrorCode error, String message) {
        super(error, message);
    }

    public CryptoException(ErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
