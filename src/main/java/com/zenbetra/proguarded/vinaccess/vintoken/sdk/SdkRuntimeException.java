package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * Unchecked SDK exception, used to carry checked exceptions as unchecked ones.
 */
public class SdkRuntimeException extends RuntimeException {

    /**
     * The serial version UID
     */
    private static final long serialVersionUID = -838690347322767196L;

    /** Constructor with default parameters */
    public SdkRuntimeException() {
        // This is unchecked, so it can pass through methods that do not declare it. The checked
        // exception is carried as the cause.
        super();
    }

    /** @see RuntimeException#RuntimeException(String)
     * @param detailMessage*/
    public SdkRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    /** @see RuntimeException#RuntimeException(String, Throwable)
     * @param detailMessage
     * @param throwable*/
    public SdkRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /** @see RuntimeException#RuntimeException(Throwable)
     * @param throwable*/
    public SdkRuntimeException(Throwable throwable) {
        // The original exception is kept as the cause and can be read back with getCause().
        super(throwable);
    }
}
