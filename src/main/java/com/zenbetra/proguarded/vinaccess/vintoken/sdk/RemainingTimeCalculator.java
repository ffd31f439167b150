/*
 * Computes how many whole seconds remain in the current time window of a stored time-based token.
 * getRemainingTime has lookupToken fetch the token from the DeviceConfig repository and reject
 * empty references and HOTP tokens. It then picks the TOTP or OCRA calculation from the caller's
 * type or the stored one. Every failure is logged and returned as null rather than thrown. Only
 * the DeviceConfig constructor sets the repository that lookupToken reads.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.otp.oath.OATHParamEnum;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemainingTimeCalculator {

    private static final Logger logger = LoggerFactory.getLogger(RemainingTimeCalculator.class);

    private DeviceConfig deviceConfig;

    public RemainingTimeCalculator() {
    }

    public RemainingTimeCalculator(DeviceConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    /**
     * Shifts the current time by the configured initial time, takes it modulo the step and
     * subtracts that from the step, all in milliseconds. For example, initial 0, step 30 and now
     * 1000045000 ms give mod 25000 and remaining 5000, so 5 seconds. The cast applies before the
     * division, and integer division truncates, so the last sub-second yields 0 and an exact
     * boundary yields the full step.
     */
    private static Integer totpRemainingSeconds(StoredToken token) {
        OathParams oathParams = token.getOathParams();

        try {
            Long timeInitial = 1000L * Long.parseLong(oathParams.getParam(OATHParamEnum.TOTP_INITIAL_TIME));
            Long timeOffset = 1000L * Long.parseLong(oathParams.getParam(OATHParamEnum.TOTP_TIME_STEP));
            Long modTime = (System.currentTimeMillis() - timeInitial) % timeOffset;
            Long remaining = (timeOffset - modTime);
            return (int) remaining.longValue() / 1000;
        } catch(TokenValidationException e) {
            logger.error("Invalid OATH Param: " + e.getMessage());
            return null;
        }
    }

    private StoredToken lookupToken(String tokenRef, TokenType tokenType) {
        if (tokenRef == null || tokenRef.length() == 0) {
            logger.error("Null or empty token reference");
            return null;
        }

        // Counter-based HOTP has no time window, so it is refused here by the caller's type and
        // again below by the stored type.
        if (tokenType != null && tokenType.equals(TokenType.HOTP)) {
            logger.error("Error getting remaining time: Invalid external type: " + tokenType.name());
            return null;
        }

        StoredToken token = null;
        try {
            token = deviceConfig.getRepositoryAccess().getToken(tokenRef);
        } catch(TokenPersistenceException e) {
            logger.error("Could not get token from repository", e);
            return null;
        }

        if (token == null) {
            logger.error("Error getting remaining time: Token could not be found");
            return null;
        }

        if (token.getType() == TokenType.HOTP) {
            logger.error("Error getting remaining time: Invalid internal token type");
            return null;
        }

        return token;
    }

    private static Integer ocraRemainingSeconds(StoredToken token) {
        OathParams oathParams = token.getOathParams();
        String ocraSuite;
        Long timeInitial = 0L;
        Long timeStep;
        Long modTime;
        Long remaining;

        try {
            ocraSuite = oathParams.getParam(OATHParamEnum.OCRA_SUITE);
        } catch(TokenValidationException e) {
            logger.error("Invalid OATH Param: " + e.getMessage());
            return null;
        }

        try {
            OcraSuite ocraSuiteObject = new OcraSuite(ocraSuite);

            if (ocraSuiteObject.getTimestampValue() == 0) {
                logger.error("Error getting remaining time: The Ocra Suite has not time context");
                return null;
            }

            // Converts the suite's timestamp step to milliseconds; for example, a value of 1 in
            // minutes becomes 60000.
            timeStep = TimeUnit.MILLISECONDS.convert(ocraSuiteObject.getTimestampValue(), ocraSuiteObject.getTimeUnit());

        } catch (TokenValidationException e) {
            logger.error(String.format("Error getting remaining time [%d, %s]", e.getRc(), e.getMessage()));
            return null;
        }
        // With timeInitial fixed at 0, OCRA windows are aligned to the Unix epoch.
        modTime = (System.currentTimeMillis() - timeInitial) % timeStep;
        remaining = (timeStep - modTime);
        return (int) remaining.longValue() / 1000;
    }

    public Integer getRemainingTime(String tokenRef, TokenType tokenType) {
        StoredToken token = lookupToken(tokenRef, tokenType);
        if (token == null) {
            return null;
        }

        // A non-null caller type overrides the stored type, so the caller decides which parameter
        // set is read.
        TokenType type = (tokenType != null) ? tokenType : token.getType();

        if (type == TokenType.TOTP) {
            return totpRemainingSeconds(token);
        } else if (type == TokenType.CHROTP) {
            return ocraRemainingSeconds(token);
        } else {
            logger.error("Error getting remaining time: Unknown type [" + type.name() + "]");
            return null;
        }
    }
}
