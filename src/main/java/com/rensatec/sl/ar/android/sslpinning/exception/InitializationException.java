/*
 * Adds nothing to SSLPinningException; it keeps the numeric code, message and cause it is given.
 */
package com.rensatec.sl.ar.android.sslpinning.exception;

public class InitializationException extends SSLPinningException {

    public InitializationException(final int code, final String message, final Throwable cause) {
        super(code, message, cause);
    }
}
