/*
 * A fixed set of error constants implementing ErrorMessage, each pairing a numeric code with its
 * text. getCode and getMessage can feed SimpleResponse.error to build the JSON reply.
 */
package com.rensatec.androidtoolkit.plugin.response;

/**
 * Errors common to every plugin.
 */
public enum Errors implements ErrorMessage {

    /**
     * Codes run 1 through 7, one per constant; a new constant needs an unused code to keep them
     * distinct.
     */
    ErrorDefault(1, "Unexpected error"),
    ErrorMalformedParam(2, "Malformed param"),
    ErrorNotAvailable(3, "Not available"),
    ErrorCanceled(4, "Canceled"),
    ErrorPluginNotFound(5, "Plugin not found"),
    ErrorCommandNotFound(6, "Command not found"),
    ErrorPermissionDenied(7, "Permission denied");

    private final int mCode;
    private final String mMessage;

    Errors(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }
}
