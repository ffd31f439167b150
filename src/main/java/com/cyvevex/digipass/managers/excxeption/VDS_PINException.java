package com.cyvevex.digipass.managers.excxeption;

/**
 * PIN failure, with the number of attempts left when the token reports it.
 */
public class VDS_PINException extends Exception {

    private final int errorCode;
    private final int attemptsLeft;

    public VDS_PINException(int errorCode) {
        this(errorCode, -1);
    }

    public VDS_PINException(int errorCode, int attemptsLeft) {
        super("PIN error " + errorCode);
        this.errorCode = errorCode;
        this.attemptsLeft = attemptsLeft;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getAttemptsLeft() {
        return attemptsLeft;
    }
}
