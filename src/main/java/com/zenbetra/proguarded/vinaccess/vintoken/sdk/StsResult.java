/*
 * Turns a parsed STS response into either an error result that copies its HTTP status, code and
 * message, or a success result whose activation data and seed must be non-blank.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Map;

public class StsResult {
    public static final String SEED_KEY = "seed";
    private static final String STATUS_SUCCESS = "0";
    private static final String ENROLL_OK_MESSAGE = "Enroll OK";
    private static final String ACTIVATION_DATA_KEY = "activationData";
    private static final String CONFIGURATION_KEY = "configuration";
    private int httpStatus;
    private Map<String, String> properties;
    private String status;
    private String message;
    private String activationData;
    private String seed;
    private String configuration;

    /**
     * On error, httpRC is ignored and activationData, seed and configuration stay null; on
     * success, httpRC is stored, the status becomes "0" and the message Enroll OK.
     */
    public StsResult(StsResponse stsResponse, int httpRC, Map<String, String> properties) throws RegistrationTimeoutException {
        if(stsResponse.isError()) {
            this.httpStatus = stsResponse.getHttpStatus();
            this.properties = properties;
            this.status = stsResponse.getErrorCode();
            this.message = stsResponse.getErrorMessage();
        } else {
            // The casts expect string values in the data map; configuration may be missing or
            // blank without failing.
            this.activationData = (String)stsResponse.getData().get("activationData");
            this.seed = (String)stsResponse.getData().get("seed");
            this.configuration = (String)stsResponse.getData().get("configuration");
            // activationData is checked before seed, so a response missing both reports only
            // 3143/2.
            if(this.activationData == null || this.activationData.trim().length() == 0) {
                throw new RegistrationTimeoutException(3143, 2, "Error processing response from STS: empty activationData");
            }

            if(this.seed == null || this.seed.trim().length() == 0) {
                throw new RegistrationTimeoutException(3143, 3, "Error processing response from STS: empty seed");
            }

            this.httpStatus = httpRC;
            this.properties = properties;
            this.status = "0";
            this.message = "Enroll OK";
        }

    }

    /**
     * Judged by HTTP status alone: a success built with an httpRC other than 200 still reports an
     * error, and an error response carrying 200 does not.
     */
    public boolean isError() {
        return this.httpStatus != 200;
    }

    public String getStatus() {
        return this.status;
    }

    public String getMessage() {
        return this.message;
    }

    public Map<String, String> getProperties() {
        return this.properties;
    }

    public String getActivationData() {
        return this.activationData;
    }

    public String getSeed() {
        return this.seed;
    }

    public String getConfiguration() {
        return this.configuration;
    }
}
