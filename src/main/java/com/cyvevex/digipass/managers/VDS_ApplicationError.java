/*
 * Result of a manager operation. It holds an error code, an attempts-left count for PIN failures,
 * and the DigipassOutput on success, with SUCCESS (0) marking success.
 */
package com.cyvevex.digipass.managers;

import com.cyvevex.digipass.api.DigipassOutput;

public class VDS_ApplicationError {
    public static final int SUCCESS = 0;

    private int errorCode;
    /**
     * Stays 0 unless set through the two-argument constructor.
     */
    private int attemptsLeft;
    private DigipassOutput output;

    public VDS_ApplicationError(int errorCode) {
        this.errorCode = errorCode;
    }

    public VDS_ApplicationError(int errorCode, int attemptsLeft) {
        this.errorCode = errorCode;
        this.attemptsLeft = attemptsLeft;
    }

    /**
     * Takes the code from the output but keeps the output only when that code is 0, so getOutput
     * returns null for a failed output.
     */
    public VDS_ApplicationError(DigipassOutput output) {
        if (output.getErrorCode() != VDS_ApplicationError.SUCCESS) {
            errorCode = output.getErrorCode();
        } else {
            this.output = output;
            errorCode = VDS_ApplicationError.SUCCESS;
        }
    }

    public int getAttemptsLeft() {
        return attemptsLeft;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DigipassOutput getOutput() {
        return output;
    }

    public void setOutput(DigipassOutput output) {
        this.output = output;
    }
}
