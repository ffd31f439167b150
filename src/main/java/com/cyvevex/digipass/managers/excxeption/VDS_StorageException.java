/*
 * Unchecked exception that carries a numeric storage error code and puts it in its message, so
 * code 5 reads "Storage error 5".
 */
package com.cyvevex.digipass.managers.excxeption;

/**
 * Failure of the token vector storage.
 */
public class VDS_StorageException extends RuntimeException {

    private final int errorCode;

    public VDS_StorageException(int errorCode) {
        super("Storage error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
