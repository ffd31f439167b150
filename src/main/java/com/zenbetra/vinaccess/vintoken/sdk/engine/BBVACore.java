/*
 * Core engine variant that builds the request objects for enrollment, OTP generation and
 * synchronization, and checks network reachability using endpoint properties read from the device
 * configuration. initialize must run first: it stores the configuration and creates the REST
 * transport, the OTP generator and the token store that the other methods and the inherited flows
 * use. A sync request is built by generating a current OTP locally, through buildOtpRequest and
 * the OTP generator, and sending that OTP as the sync value. Enrollment by URI through
 * authenticate and createRequest is rejected with error 3003.
 */
package com.zenbetra.vinaccess.vintoken.sdk.engine;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.ConnectivityChecker;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.NetworkCheckException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.OtpGenerator;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.OtpRequest;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.RegistrationException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.RestTokenHandler;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.StoredToken;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenCryptoException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenPersistenceException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenSdkException;
import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class for The Software Token Core
 */
public class BBVACore extends STCore {

    /**
     * Reference to class logger
     */
    private static final Logger logger = LoggerFactory.getLogger(BBVACore.class);

    /**
     * Initialize the Core to be able to run different operations
     *
     * @param deviceConfig Configuration to initialize the Core
     * @throws InitializationException Exception thrown when there is an error on initialization
     */
    @Override
    public void initialize(DeviceConfig deviceConfig) throws InitializationException {
        this.deviceConfig = deviceConfig;
        transport = new RestTokenHandler(this.deviceConfig);
        otpChannel = new OtpGenerator(this.deviceConfig);
        // The config must already be initialized, because the token store is taken from its
        // repository access, which AndroidConfig sets in its own initialize; all three
        // collaborators share the same config.
        tokenStore = deviceConfig.getRepositoryAccess();
    }


    /**
     * Checks if the device has network connection with the service
     *
     * @return <i>true</i> if the device is connected to the server or <i>false</i> in other case
     * @throws NetworkCheckException Exception thrown when there is a error checking the network connection
     */
    @Override
    protected boolean isConnected() throws NetworkCheckException {
        logger.debug("Retrieving network checker...");
        // Always checks the global endpoints, with the checkconnectivity flag defaulting to 1 when
        // it is not configured.
        return deviceConfig.getConnectivityChecker().check(deviceConfig.getProperty("com.grupobbva.ks.js.servicio.endpoints"), deviceConfig.getInt("com.grupobbva.ks.js.servicio.checkconnectivity", 1));
    }

    /**
     * @see STCore#checkConnectivity(String)
     */
    @Override
    protected boolean checkConnectivity(String prefix) throws NetworkCheckException {
        logger.debug("Retrieving network checker...");

        ConnectivityChecker channel = deviceConfig.getConnectivityChecker();

        // Per-prefix keys, for example "servicio.AB.endpoints", override the global endpoints
        // and their checkconnectivity flag.
        String endpoints = String.format("com.grupobbva.ks.js.servicio.%s.endpoints", prefix);
        String check = String.format("com.grupobbva.ks.js.servicio.%s.checkconnectivity", prefix);
        // The global check value also serves as the fallback for the per-prefix check key.
        int defaultCheck = deviceConfig.getInt("com.grupobbva.ks.js.servicio.checkconnectivity", 1);

        // Only the presence of the per-prefix endpoints key picks this branch; a per-prefix
        // checkconnectivity key on its own has no effect, and the global endpoints with the global
        // flag are used instead.
        if (deviceConfig.containsKeyIgnoreCase(endpoints)) {
            return channel.check(deviceConfig.getString(endpoints), deviceConfig.getInt(check, defaultCheck));
        } else {
            return channel.check(deviceConfig.getProperty("com.grupobbva.ks.js.servicio.endpoints"), defaultCheck);
        }
    }

    /**
     * @see STCore#createRequest(String, String)
     */
    @Override
    protected OtpRequest createRequest(String nEnrollment, String pin) throws TokenSdkException {
        // Not implemented
        throw new TokenSdkException(3003, "Operation not implemented");
    }

    /**
     * Accepts two or three arguments: authcode and pin, both Strings, plus optional app data. For
     * example ("AB12", "1234") yields only authcode and pin entries, a count of one or four fails
     * with detail 1, and a non-String first or second value fails with detail 2.
     */
    @Override
    protected OtpRequest buildEnrollRequest(Object... params) throws TokenSdkException {
        logger.debug("Building Enroll Request...");

        if (params == null || params.length < 2 || params.length > 3) {
            throw new TokenSdkException(3112, 1, "Invalid enroll params.");
        }

        if (!(params[0] instanceof String) || !(params[1] instanceof String)) {
            throw new TokenSdkException(3112, 2, "Invalid enroll param types.");
        }

        OtpRequest request = new OtpRequest();
        request.put("authcode", params[0]);
        request.put("pin", params[1]);

        // A third argument that is null or not a String is skipped silently rather than rejected.
        if (params.length > 2 && params[2] != null && params[2] instanceof String) {
            request.put("appdata", params[2]);
        }

        return request;
    }
    
    /**
     * @see STCore#buildOtpRequest(Object...)
     */
    @Override
    protected OtpRequest buildOtpRequest(Object... params) throws TokenSdkException {
        logger.debug("Building OTP Request...");

        // Expects four or five arguments: a StoredToken, a String pin, a challenge that is null or
        // a String, and a TokenType that is null or set; any other count or type fails with 1003.
        if (null == params || params.length < 4 || params.length > 5 || !(params[0] instanceof StoredToken) || !(params[1] instanceof String) ||
                null != params[2] && !(params[2] instanceof String) || null != params[3] && !(params[3] instanceof TokenType)) {
            throw new TokenSdkException(1003, "Invalid OTP params.");
        }

        // A fifth argument, the steps forward, must be an Integer; a null there also fails this
        // check.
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

        // An explicit type always wins; with no type, a TOTP token given a challenge is sent as
        // CHROTP. So (totpToken, "1234", "5678", null) gets type CHROTP, while (totpToken, "1234",
        // null, null) gets no type entry at all.
        if (null == type && token.getType() == TokenType.TOTP && (null != params[2])) {
            request.put("type", TokenType.CHROTP.name());
        } else if (null != type) {
            request.put("type", type.name());
        }

        // Steps forward are added only in the five-argument form.
        if (params.length == 5 && params[4] != null) {
            request.put("stepsfwd", params[4]);
        }

        return request;
    }


    /**
     * @see STCore#buildSyncRequest(Object...)
     */
    @Override
    protected OtpRequest buildSyncRequest(Object... params) throws TokenSdkException {
        logger.debug("Building Sync Request...");

        // At least a token and a pin are required; optional third and fourth arguments are the
        // challenge and the authcode, each null or a String.
        if (params == null || params.length < 2) {
            throw new TokenSdkException(1003, "Invalid sync params.");
        }

        if (!(params[0] instanceof StoredToken) || !(params[1] instanceof String) ||
                params.length > 2 && params[2] != null && !(params[2] instanceof String) || 
                params.length > 3 && params[3] != null && !(params[3] instanceof String) ) {
            throw new TokenSdkException(1003, "Invalid sync param types.");
        }

        try {
            StoredToken token = (StoredToken) params[0];
            String pin = (String) params[1];
            // Missing trailing arguments become null, so a two-argument call syncs with neither
            // challenge nor authcode.
            String challenge = params.length > 2 ? (String) params[2] : null;
            String authcode = params.length > 3 ? (String) params[3] : null;

            logger.debug("Generating OTP for Synchronization process...");
            // Reuses OTP request building with no explicit type, so a TOTP token with a challenge
            // yields a CHROTP value here as well.
            OtpRequest request = buildOtpRequest(token, pin, challenge, null);
            // The OTP is produced locally by the generator and read through the inherited
            // processOtpResponse; a null or blank result aborts the sync with 3302.
            String otp = processOtpResponse(otpChannel.generateOtp(request));

            if (otp == null || otp.trim().length() == 0) {
                throw new TokenCryptoException(3302, "Internal error: empty token generated");
            }

            // The sync request carries the same token plus the generated OTP as otpsync; the pin
            // and challenge are not copied into it.
            OtpRequest syncRequest = new OtpRequest();
            syncRequest.setToken(token);

            syncRequest.put("otpsync", otp);
            // The authcode is sent only when the caller passed a fourth argument that is not null.
            if (authcode != null) {
                syncRequest.put("authcode", authcode);
            }

            return syncRequest;
        } catch (TokenPersistenceException e) {
            // Storage failures while generating the OTP reach the caller rewrapped as
            // RegistrationException.
            throw new RegistrationException(e);
        }
    }

    /**
     * @see STCore#authenticate(String, String)
     */
    @Override
    public TokenPub authenticate(String uri, String pin) throws TokenPersistenceException, TokenSdkException {
        // Not implemented
        throw new TokenSdkException(3003, "Operation not implemented");
    }
}
