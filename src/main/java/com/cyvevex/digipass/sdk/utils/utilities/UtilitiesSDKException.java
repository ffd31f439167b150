package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * Failure of a utilities call, carrying its negative return code. Unchecked, so that the SRP
 * cores may declare it on methods they override from BouncyCastle.
 */
public class UtilitiesSDKException extends RuntimeException {

    private final int returnErrorCode;

    public UtilitiesSDKException(int returnErrorCode) {
        super("Utilities error " + returnErrorCode);
        this.returnErrorCode = returnErrorCode;
    }

    public int getReturnErrorCode() {
        return returnErrorCode;
    }
}
