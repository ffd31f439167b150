package com.cyvevex.message.exception;

/**
 * Generic exception for the Secure Messaging SDK.
 */
public class SecureMessagingSDKException extends Exception {

    /** The error code. */
    private int errorCode;

    /** The cause. */
    private Throwable cause;

    /**
     * Instantiates a new Secure Messaging SDK exception.
     *
     * @param errorCode the error code
     * @param cause the cause
     */
    public SecureMessagingSDKException(int errorCode, Throwable cause) {
        this.errorCode = errorCode;
        this.cause = cause;
    }

    /**
     * Delegates with a null cause, so getCause returns null for exceptions built this way.
     */
    public SecureMessagingSDKException(int errorCode) {
        this(errorCode, null);
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Gets the error message.
     *
     * @return the error message
     */
    public String getErrorMessage() {
        // The text carries only the numeric code; map it to a constant in
        // SecureMessagingSDKErrorCodes to learn its meaning.
        return "Error: " + errorCode;
    }

    /**
     * Sets the error code.
     *
     * @param errorCode the new error code
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Gets the cause.
     *
     * @return the cause
     */
    @Override
    public Throwable getCause() {
        // Returns the field set here rather than the superclass cause, so setCause can replace it
        // at any time.
        return cause;
    }

    /**
     * Sets the cause.
     *
     * @param cause the new cause
     */
    public void setCause(Throwable cause) {
        this.cause = cause;
    }
}
