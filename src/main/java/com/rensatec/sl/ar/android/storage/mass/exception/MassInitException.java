/*
 * Adds nothing to MassException; both constructors pass the string error code, message and
 * optional cause through unchanged.
 */
package com.rensatec.sl.ar.android.storage.mass.exception;

public class MassInitException extends MassException {

    public MassInitException(String errorCode, String message) {
        super(errorCode, message);
    }

    public MassInitException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
