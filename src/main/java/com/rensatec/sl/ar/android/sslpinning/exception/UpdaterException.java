package com.rensatec.sl.ar.android.sslpinning.exception;

/**
 * A failed catalogue update; the code tells the step that failed.
 */
public class UpdaterException extends SSLPinningException {

    public UpdaterException(final int code, final String message) {
        super(code, message);
    }

    public UpdaterException(final int code, final String message, final Throwable cause) {
        super(code, message, cause);
    }

    public UpdaterException(final SSLPinningException cause) {
        super(cause.getCode(), cause.getMessage(), cause);
    }
}
