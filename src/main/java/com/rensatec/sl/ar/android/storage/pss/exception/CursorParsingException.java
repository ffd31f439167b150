package com.rensatec.sl.ar.android.storage.pss.exception;

import welvinia.ErrorCode;

/**
 * A provider cursor row could not be turned into an entry.
 */
public class CursorParsingException extends Exception {

    private final ErrorCode error;

    public CursorParsingException(ErrorCode error, String message) {
        super(message);
        this.error = error;
    }

    public CursorParsingException(ErrorCode error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public ErrorCode getError() {
        return error;
    }
}
