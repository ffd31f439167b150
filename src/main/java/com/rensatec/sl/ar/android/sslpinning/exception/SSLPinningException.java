package com.rensatec.sl.ar.android.sslpinning.exception;

/**
 * Base of the pinning errors; each carries a numeric code.
 */
public class SSLPinningException extends Exception {

    private final int code;

    public SSLPinningException(final int code, final String message) {
        this(code, message, null);
    }

    public SSLPinningException(final int code, final String message, final Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
