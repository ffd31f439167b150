/*
 * Extends BBVACore with enrollment from a key URI: authenticate checks the URI and pin, assigns a
 * fresh serial, sends the request through KeyUriRegistrar and hands the response to the inherited
 * processEnrollResponse. Enrollment by authcode, OTP and sync request building and connectivity
 * checks all come from BBVACore. initialize must run before authenticate, since it creates the
 * registrar.
 */
package com.zenbetra.vinaccess.vintoken.sdk.engine;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.EnrollResponse;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.KeyUriRegistrar;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.OtpRequest;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenPersistenceException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenSdkException;
import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class for The Software Token Core
 */

public class BBVAKeyUriCore extends BBVACore {

    /**
     * Reference to class logger
     */
    private static final Logger logger = LoggerFactory.getLogger(BBVAKeyUriCore.class);


    /**
     * Low level implementation for authenticate method
     */
    private KeyUriRegistrar requestExecutor;

    /**
     * Generate a random serial with UUID
     *
     * @return The serial generated
     * @throws TokenSdkException error generating serial number
     */
    private String generateSerial() throws TokenSdkException {
        try {
            String serial;
            // Repeats until the UUID is not already a token in the store; store read errors become
            // TokenSdkException.
            do {
                serial = UUID.randomUUID().toString();
            }
            while (tokenStore.containsToken(serial));
            return serial;
        } catch (TokenPersistenceException e) {
            throw new TokenSdkException(e);
        }
    }

    @Override
    protected OtpRequest createRequest(String uri, String pin) throws TokenSdkException {
        logger.debug("Building Enroll By Uri Request...");

        // The URI is checked before the pin, so a call with both blank reports detail 5.
        if (uri == null || uri.trim().length() == 0) {
            throw new TokenSdkException(3112, 5, "Invalid enroll by uri params.");
        }

        if (pin == null || pin.trim().length() == 0) {
            throw new TokenSdkException(3112, 4, "Invalid enroll by uri params.");
        }

        // Generate the serial number of the token that will be created.
        String serialNumber = generateSerial();

        // Request representation
        OtpRequest request = new OtpRequest();
        request.put("uri", uri);
        request.put("pin", pin);
        request.put("serial", serialNumber);

        return request;
    }

    @Override
    public void initialize(DeviceConfig deviceConfig) throws InitializationException {
        // The parent call must come first, because it sets this.deviceConfig and the token store
        // that the registrar and generateSerial rely on.
        super.initialize(deviceConfig);
        this.requestExecutor = new KeyUriRegistrar(this.deviceConfig);
    }

    @Override
    public TokenPub authenticate(String uri, String pin) throws TokenPersistenceException, TokenSdkException {
        logger.debug("Building enroll request by uri...");

        // No connectivity check is made before the registrar call, unlike the inherited enrollment
        // by authcode.
        OtpRequest request = createRequest(uri, pin);
        EnrollResponse response = requestExecutor.enroll(request);

        logger.debug("Processing enroll response...");

        return processEnrollResponse(response);
    }



}
