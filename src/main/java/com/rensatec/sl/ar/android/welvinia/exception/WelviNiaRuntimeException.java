/*
 * Unchecked storage error that carries a string code and a LogResult next to the message; the
 * LogResult and the cause may be null, and the three-argument constructor passes a null cause to
 * the four-argument one.
 */
package com.rensatec.sl.ar.android.welvinia.exception;

import com.rensatec.sl.ar.android.welvinia.tools.LogResult;

/**
 * Unchecked storage error; carries the log collected when it happened, if any.
 */
public class WelviNiaRuntimeException extends RuntimeException {

    private final String errorCode;
    private final LogResult logResult;

    public WelviNiaRuntimeException(String errorCode, String message, LogResult logResult) {
        this(errorCode, message, logResult, null);
    }

    public WelviNiaRuntimeException(String errorCode, String message, LogResult logResult, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.logResult = logResult;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public LogResult getLogResult() {
        return logResult;
    }
}
