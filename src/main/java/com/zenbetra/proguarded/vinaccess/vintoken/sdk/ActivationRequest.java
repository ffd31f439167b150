/*
 * Holds an activation code upper-cased, its two-character prefix when the code has exactly ten
 * characters, and, after computeDigests runs, the SHA-256 digest of the code in Base64 and hex
 * forms. The digest getters return null until computeDigests has run.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.security.NoSuchAlgorithmException;

public class ActivationRequest {
    public static final int AUTHCODE_LENGTH = 10;
    private static final int PREFIX_LENGTH = 2;
    private String digestBase64;
    private String digestEncoded;
    private String prefix;
    private String code;

    public ActivationRequest(String authcode) {
        if(authcode == null) {
            throw new IllegalArgumentException("Null param [authcode]");
        } else {
            this.prefix = extractPrefix(authcode);
            this.code = toUpper(authcode);
        }
    }

    /**
     * Returns null for blank input or any length other than AUTHCODE_LENGTH, so "ab12345678" gives
     * "AB" while a nine-character code gives null; isValid depends on that null.
     */
    private static String extractPrefix(String authCode) {
        return authCode != null && authCode.trim().length() > 0?(authCode.length() != AUTHCODE_LENGTH?null:authCode.substring(0, PREFIX_LENGTH).toUpperCase()):null;
    }

    private static String toUpper(String authCode) {
        return authCode.toUpperCase();
    }

    /**
     * Hashes the upper-cased code rather than the raw input, so "ab12345678" and "AB12345678" give
     * the same digests; a missing algorithm is rethrown as RegistrationTimeoutException 3113/2.
     */
    public void computeDigests() throws RegistrationTimeoutException {
        try {
            byte[] digest = CryptoUtils.digestBytes(this.code, "SHA-256");
            this.digestBase64 = Base64Codec.encode(digest);
            this.digestEncoded = CodecUtils.toHexWithCase(digest, true);
        } catch (NoSuchAlgorithmException e) {
            throw new RegistrationTimeoutException(3113, 2, e.getMessage(), e);
        }
    }

    public boolean isValid() {
        return this.prefix != null;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getCode() {
        return this.code;
    }

    public String getDigestBase64() {
        return this.digestBase64;
    }

    public String getDigestEncoded() {
        return this.digestEncoded;
    }
}
