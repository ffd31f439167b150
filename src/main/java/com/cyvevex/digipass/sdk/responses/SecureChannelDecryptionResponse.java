package com.cyvevex.digipass.sdk.responses;

/**
 * Answer of decrypting a secure channel message body: the body in hexadecimal.
 */
public class SecureChannelDecryptionResponse extends DigipassResponse {

    private String messageBody;

    public SecureChannelDecryptionResponse(int returnCode) {
        super(returnCode);
    }

    public SecureChannelDecryptionResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public SecureChannelDecryptionResponse(int returnCode, String messageBody) {
        super(returnCode);
        this.messageBody = messageBody;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
