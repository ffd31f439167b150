package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * SSL Context Exception for SDK SSL Context manipulation.
 * This is an internal SDK exception.
 *
 */
public class SslContextException extends Exception {

    /**
     * The serial version UID
     */
    private static final long serialVersionUID = 5000410949321659073L;

    /**
     * @see Exception#Exception(String)
     * @param detailMessage
     */
    public SslContextException(String detailMessage) {
        // This is a checked exception outside the VinTokenException hierarchy and carries no
        // return code. checkUrl maps it to NetworkCheckException 3126 with subcode 2.
        super(detailMessage);
    }

    /**
     * @see Exception#Exception(String, Throwable)
     * @param message
     * @param throwable
     */
    public SslContextException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * @see Exception#Exception(Throwable)
     * @param throwable
     */
    public SslContextException(Throwable throwable) {
        super(throwable);
    }
}
