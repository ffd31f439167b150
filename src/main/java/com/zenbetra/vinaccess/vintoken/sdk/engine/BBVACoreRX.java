/*
 * Core engine variant whose enrollment goes through a mode-aware transport and which can also
 * enroll from a key URI through KeyUriRegistrar. initialize must run first, since it creates the
 * transport, the registrar, the OTP generator and the token store that the other operations use.
 * enroll validates the authcode, checks reachability of the endpoints chosen by the authcode
 * prefix, builds and sends the request, and saves the returned token before handing back its
 * public view. authenticate follows the same save path for a URI and pin with a locally generated
 * serial, but makes no connectivity check. OTP generation is delegated to the parent class, and
 * all synchronization entry points fail with 3003.
 */
package com.zenbetra.vinaccess.vintoken.sdk.engine;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.ConnectivityChecker;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.EnrollResponse;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.KeyUriRegistrar;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.ModeAwareTokenHandler;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.NetworkCheckException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.OtpGenerator;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.OtpRequest;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.StoredToken;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenPersistenceException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenSdkException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenStatus;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.UrlBuilder;
import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class for The Software Token Core
 */
public class BBVACoreRX extends STCore {

    /**
     * Reference to class logger
     */
    protected static final Logger logger = LoggerFactory.getLogger(BBVACoreRX.class);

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
            // Draws random UUID strings until one is not already a token in the store, so the
            // serial is unique within this store; a store read failure becomes a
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

        // A null or blank URI fails with detail 5 and a blank pin with detail 4; the URI is
        // checked first, so a call with both blank reports detail 5.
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
        // The request holds the URI and pin exactly as given, alongside the new serial.
        request.put("uri", uri);
        request.put("pin", pin);
        request.put("serial", serialNumber);

        return request;
    }

    @Override
    protected OtpRequest buildEnrollRequest(Object... params) throws TokenSdkException {
        logger.debug("Building Enroll Request...");

        // Accepts exactly two or exactly six arguments: authcode, pin, app data, device id, serial
        // and a map of extra parameters, so counts of three to five fail with detail 1.
        if (params == null || params.length < 2 || params.length > 6 || params.length > 2 && params.length != 6) {
            throw new TokenSdkException(3112, 1, "Invalid enroll params.");
        }

        if (!(params[0] instanceof String) || !(params[1] instanceof String)) {
            throw new TokenSdkException(3112, 2, "Invalid enroll param types.");
        }

        OtpRequest request = new OtpRequest();
        request.put("authcode", params[0]);
        request.put("pin", params[1]);

        // Each optional slot is added only when it holds the expected type; a null or mistyped
        // value is skipped silently. For example, a six-argument call with null app data and
        // device id sends only authcode, pin, serial and the map entries.
        if (params.length >= 3 && params[2] != null && params[2] instanceof String) {
            request.put("appdata", params[2]);
        }

        if (params.length >= 4 && params[3] != null && params[3] instanceof String) {
            request.put("deviceid", params[3]);
        }

        if (params.length >= 5 && params[4] != null && params[4] instanceof String) {
            request.put("serial", params[4]);
        }

        // The map is added through addParameters as a raw type, so its keys and values keep
        // whatever types the caller used.
        if (params.length >= 6 && params[5] != null && params[5] instanceof Map) {
            request.addParameters((Map) params[5]);
        }

        return request;
    }

    @Override
    protected TokenPub processEnrollResponse(EnrollResponse response) throws TokenPersistenceException {
        StoredToken newToken = response.getToken();

        // The token is saved before its public view is built, so a persistence failure surfaces as
        // TokenPersistenceException and nothing is returned.
        tokenStore.saveToken(newToken);
        return newToken.toTokenPub();
    }

    @Override
    public void initialize(DeviceConfig deviceConfig) throws InitializationException {
        this.deviceConfig = deviceConfig;
        // Unlike BBVACore, enroll sends through ModeAwareTokenHandler, and the registrar used by
        // authenticate is created here too; all of them take the same config.
        transport = new ModeAwareTokenHandler(this.deviceConfig);
        requestExecutor = new KeyUriRegistrar(this.deviceConfig);
        otpChannel = new OtpGenerator(this.deviceConfig);
        // The config must already be initialized so that its repository access is set.
        tokenStore = deviceConfig.getRepositoryAccess();
    }

    @Override
    protected boolean isConnected() throws NetworkCheckException {
        logger.debug("Retrieving network checker...");
        // Checks only the global endpoints, with the checkconnectivity flag defaulting to 1 when
        // it is not configured.
        return deviceConfig.getConnectivityChecker().check(deviceConfig.getProperty("com.grupobbva.ks.js.servicio.endpoints"), deviceConfig.getInt("com.grupobbva.ks.js.servicio.checkconnectivity", 1));
    }

    @Override
    protected boolean checkConnectivity(String prefix) throws NetworkCheckException {
        logger.debug("Retrieving network checker...");

        ConnectivityChecker channel = deviceConfig.getConnectivityChecker();

        String endpoints = String.format("com.grupobbva.ks.js.servicio.%s.endpoints", prefix);
        String check = String.format("com.grupobbva.ks.js.servicio.%s.checkconnectivity", prefix);
        int defaultCheck = deviceConfig.getInt("com.grupobbva.ks.js.servicio.checkconnectivity", 1);

        // In this branch both the endpoints and the flag come from per-prefix keys, the flag
        // falling back to the global value; otherwise the global endpoints and flag are used
        // unchanged.
        if (deviceConfig.containsKeyIgnoreCase(endpoints)) {
            endpoints = deviceConfig.getString(endpoints);
            // From here on, defaultCheck holds the per-prefix value.
            defaultCheck = deviceConfig.getInt(check, defaultCheck);

            // The per-prefix endpoints value is passed to UrlBuilder and two fixed query
            // parameters are appended before the check; the global endpoints in the else branch
            // are checked as configured, with no parameters added.
            UrlBuilder urlBuilder = new UrlBuilder(endpoints);
            urlBuilder.addParameter("softwareTokensId", "ABCD");
            urlBuilder.addParameter("activationDataHashId", "dummy");

            return channel.check(urlBuilder.build(), defaultCheck);
        } else {
            return channel.check(deviceConfig.getProperty("com.grupobbva.ks.js.servicio.endpoints"), defaultCheck);
        }

    }

    /**
     * Synchronization is not supported by this core: buildSyncRequest, processSyncResponse and
     * sync all fail with 3003.
     */
    @Override
    protected OtpRequest buildSyncRequest(Object... params) throws TokenSdkException {
        // Not implemented
        throw new TokenSdkException(3003);
    }

    @Override
    public TokenPub authenticate(String uri, String pin) throws TokenPersistenceException, TokenSdkException {
        logger.debug("Building enroll request by uri...");

        // createRequest validates the URI and pin and assigns a fresh serial; unlike enroll, no
        // connectivity check is made before the registrar call.
        OtpRequest request = createRequest(uri, pin);
        EnrollResponse response = requestExecutor.enroll(request);

        logger.debug("Processing enroll response...");

        // processEnrollResponse saves the new token, so it is already in the store when the caller
        // gets its public view.
        return processEnrollResponse(response);
    }

    @Override
    protected String processOtpResponse(EnrollResponse response) throws TokenSdkException, TokenPersistenceException {
        // Delegates unchanged to the parent implementation.
        return super.processOtpResponse(response);
    }

    @Override
    protected TokenStatus processSyncResponse(EnrollResponse response) throws TokenSdkException, TokenPersistenceException {
        // Not implemented
        throw new TokenSdkException(3003);
    }

    @Override
    protected OtpRequest buildOtpRequest(Object... params) throws TokenSdkException {
        logger.debug("Building OTP Request...");

        // Same contract as BBVACore: four or five arguments of token, pin, optional challenge,
        // optional type and optional Integer steps forward, otherwise 1003.
        if (null == params || params.length < 4 || params.length > 5 || !(params[0] instanceof StoredToken) || !(params[1] instanceof String) ||
                null != params[2] && !(params[2] instanceof String) || null != params[3] && !(params[3] instanceof TokenType)) {
            throw new TokenSdkException(1003, "Invalid OTP params.");
        }

        if (params.length == 5 && !(params[4] instanceof Integer)) {
            throw new TokenSdkException(1003, "Invalid OTP params.");
        }

        StoredToken token = (StoredToken) params[0];

        OtpRequest request = new OtpRequest();
        request.setToken(token);

        request.put("pin", params[1]);

        if (null != params[2]) {
            request.put("challenge", params[2]);
        }

        TokenType type = (TokenType) params[3];

        // An explicit type wins; otherwise a TOTP token used with a challenge is marked CHROTP,
        // and any other case sends no type entry.
        if (null == type && token.getType() == TokenType.TOTP && (null != params[2])) {
            request.put("type", TokenType.CHROTP.name());
        } else if (null != type) {
            request.put("type", type.name());
        }

        if (params.length == 5 && params[4] != null) {
            request.put("stepsfwd", params[4]);
        }

        return request;
    }

    @Override
    public TokenPub enroll(Object... params) throws TokenSdkException, TokenPersistenceException, VinTokenException {
        logger.info("Checking network connectivity...");

        TokenPub newToken;
        boolean isNetwork;

        // Mark before retrieving inet connection status.
        long time = System.currentTimeMillis();

        // A null array is rejected here, while the argument count and optional types are only
        // checked later by buildEnrollRequest, after connectivity has passed.
        if (params == null) {
            throw new TokenSdkException(3112, 1, "Invalid parameters");
        }

        // A null first argument fails this instanceof test, so it reports detail 2 rather than
        // detail 3.
        if (!(params[0] instanceof String)) {
            throw new TokenSdkException(3112, 2, "Invalid authcode. Must be String object.");
        }

        String authcode = (String) params[0];

        // A blank authcode, such as three spaces, fails with detail 3.
        if (authcode == null || authcode.trim().length() <= 0) {
            throw new TokenSdkException(3112, 3, "Invalid authcode. Could not be null or empty.");
        }

        // A ten-character authcode selects the service endpoints by its first two characters.
        if (authcode.length() == AUTHCODE_LENGTH)
        {
            // For example, an authcode starting with AB checks the endpoints under the AB keys,
            // falling back to the global ones when those keys are absent.
            isNetwork = checkConnectivity(authcode.substring(0, 2));
        } else {
            // Authcodes of any other length check only the global endpoints.
            isNetwork = isConnected();
        }

        // Check positive or negative.
        logger.debug("Time checking inet connection: " + (System.currentTimeMillis() - time) + " milisecond/s");

        if (isNetwork) {
            logger.info("Connectivity check passed.");

            logger.debug("Building enroll request...");
            // Request building validates the full argument list, so a bad count or type is
            // reported only once the connectivity check has succeeded.
            OtpRequest request = buildEnrollRequest(params);
            EnrollResponse response = transport.enroll(request);

            logger.debug("Processing enroll response...");

            newToken = processEnrollResponse(response);
        } else {
            logger.error("Network connection check error: The device has not active WIFI/Data connection.");

            // No request is sent when the check fails; the caller gets 3111 instead.
            throw new NetworkCheckException(3111, "Network connection check error: The device has not active WIFI/Data connection.");

        }
        return newToken;
    }

    @Override
    public String generateOtp(Object... params) throws TokenSdkException, TokenPersistenceException {
        // Delegates unchanged to the parent implementation.
        return super.generateOtp(params);
    }

    @Override
    public TokenStatus sync(Object... params) throws NetworkCheckException, TokenSdkException, TokenPersistenceException {
        // Not implemented
        throw new TokenSdkException(3003);
    }

}
