package com.cyvevex.digipass.managers.excxeption;

/**
 * Failure while reading activation data (XFAD, ERC) or the static vector.
 */
public class VDS_FADException extends Exception {

    private final int errorCode;

    public VDS_FADException(int errorCode) {
        super("Activation data error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
