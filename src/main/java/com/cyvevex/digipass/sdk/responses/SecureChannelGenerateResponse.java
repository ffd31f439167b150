package com.cyvevex.digipass.sdk.responses;

import com.cyvevex.digipass.sdk.models.SecureChannelMessage;

/**
 * Answer of building a secure channel information message.
 */
public class SecureChannelGenerateResponse extends DigipassResponse {

    private SecureChannelMessage secureChannelMessage;

    public SecureChannelGenerateResponse(int returnCode) {
        super(returnCode);
    }

    public SecureChannelGenerateResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public SecureChannelGenerateResponse(int returnCode, SecureChannelMessage secureChannelMessage) {
        super(returnCode);
        this.secureChannelMessage = secureChannelMessage;
    }

    public SecureChannelMessage getSecureChannelMessage() {
        return secureChannelMessage;
    }
}
