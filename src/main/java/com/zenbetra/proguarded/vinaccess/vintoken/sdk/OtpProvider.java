package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * Contract for anything that turns an OtpRequest into a response with an OTP.
 */
public interface OtpProvider {
    /**
     * Generate a One Time Password for the requested token
     */
    public EnrollResponse generateOtp(OtpRequest otpReq) throws TokenCryptoException;
}
