package com.rensatec.sl.ar.android.storage.pss.exception;

import welvinia.ErrorCode;

/**
 * The registry of partner providers could not be read or changed.
 */
public class ProviderManagerException extends KeyValueStorageException {

    public ProviderManagerException(ErrorCode error, String message) {
        super(error, message);
    }

    public ProviderManagerException(ErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
