package com.cyvevex.digipass.sdk.responses;

/**
 * Answer of the generic hash, encrypt and decrypt calls; the output is only meaningful with return
 * code 0.
 */
public class CryptoResponse extends DigipassResponse {

    private final byte[] outputData;

    public CryptoResponse(int returnCode, byte[] outputData) {
        super(returnCode);
        this.outputData = outputData;
    }

    public byte[] getOutputData() {
        return outputData;
    }
}
