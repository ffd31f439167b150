/*
 * Like MassInitException, a bare MassException subclass: catching MassException catches both,
 * while the concrete type keeps them apart.
 */
package com.rensatec.sl.ar.android.storage.mass.exception;

public class MassStorageException extends MassException {

    public MassStorageException(String errorCode, String message) {
        super(errorCode, message);
    }

    public MassStorageException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
