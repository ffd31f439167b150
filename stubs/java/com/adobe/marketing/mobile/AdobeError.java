/* Stand-in for the Adobe mobile SDK, which no registry serves: only the members the app calls; it keeps what it is given. */
package com.adobe.marketing.mobile;

public class AdobeError {
    private final int errorCode;
    private final String errorName;

    AdobeError(int errorCode, String errorName) {
        this.errorCode = errorCode;
        this.errorName = errorName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorName() {
        return errorName;
    }
}
