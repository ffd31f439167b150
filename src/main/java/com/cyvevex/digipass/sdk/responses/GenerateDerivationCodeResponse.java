package com.cyvevex.digipass.sdk.responses;

/**
 * Answer of a derivation code generation: the code and the updated dynamic vector.
 */
public class GenerateDerivationCodeResponse extends VectorResponse {

    private byte[] serialNumber;
    private String derivationCode;

    public GenerateDerivationCodeResponse(int returnCode) {
        super(returnCode, null);
    }

    public GenerateDerivationCodeResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public GenerateDerivationCodeResponse(int returnCode, byte[] serialNumber, byte[] dynamicVector, int attemptLeft, String derivationCode) {
        super(returnCode, (byte) 0, dynamicVector, attemptLeft);
        this.serialNumber = serialNumber;
        this.derivationCode = derivationCode;
    }

    public byte[] getSerialNumber() {
        return serialNumber;
    }

    public String getDerivationCode() {
        return derivationCode;
    }
}
