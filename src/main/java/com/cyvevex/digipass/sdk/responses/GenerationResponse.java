package com.cyvevex.digipass.sdk.responses;

/**
 * Answer of a code generation: the response (one-time password or signature), the host code and
 * the updated dynamic vector.
 */
public class GenerationResponse extends VectorResponse {

    private byte[] serialNumber;
    private String response;
    private String hostCode;

    public GenerationResponse(int returnCode) {
        super(returnCode, null);
    }

    public GenerationResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public GenerationResponse(int returnCode, byte[] serialNumber, byte[] dynamicVector, int attemptLeft, String response, String hostCode) {
        super(returnCode, (byte) 0, dynamicVector, attemptLeft);
        this.serialNumber = serialNumber;
        this.response = response;
        this.hostCode = hostCode;
    }

    public byte[] getSerialNumber() {
        return serialNumber;
    }

    public String getResponse() {
        return response;
    }

    public String getHostCode() {
        return hostCode;
    }
}
