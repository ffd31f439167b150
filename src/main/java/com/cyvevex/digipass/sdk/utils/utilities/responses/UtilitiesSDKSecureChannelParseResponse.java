package com.cyvevex.digipass.sdk.utils.utilities.responses;

import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessage;

/**
 * Result of UtilitiesSDK.parseSecureChannelMessage: a return code, the message on success, and the
 * cause of an unexpected failure.
 */
public class UtilitiesSDKSecureChannelParseResponse {

    private final int returnCode;
    private final UtilitiesSDKSecureChannelMessage message;
    private final Throwable cause;

    public UtilitiesSDKSecureChannelParseResponse(int returnCode, UtilitiesSDKSecureChannelMessage message, Throwable cause) {
        this.returnCode = returnCode;
        this.message = message;
        this.cause = cause;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public UtilitiesSDKSecureChannelMessage getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }
}
