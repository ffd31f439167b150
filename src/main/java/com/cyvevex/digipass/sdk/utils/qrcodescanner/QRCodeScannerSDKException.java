package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * Scanner failure with its error code (-4500 camera session failure, -4502 camera unavailable).
 */
public class QRCodeScannerSDKException extends Exception {

    private final int errorCode;

    public QRCodeScannerSDKException(int errorCode) {
        super("Scanner error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
