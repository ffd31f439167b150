package com.cyvevex.digipass.sdk.responses;

/**
 * Base of the SDK answers: a return code (0 on success, see DigipassSDKReturnCodes) and, for an
 * unexpected failure, its cause.
 */
public class DigipassResponse {

    private final int returnCode;
    private final Throwable cause;

    public DigipassResponse(int returnCode) {
        this(returnCode, null);
    }

    public DigipassResponse(int returnCode, Throwable cause) {
        this.returnCode = returnCode;
        this.cause = cause;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public Throwable getCause() {
        return cause;
    }
}
