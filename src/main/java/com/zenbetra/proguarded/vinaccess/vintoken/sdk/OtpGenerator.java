package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Produces OTPs for stored tokens, checking the pin, the device id and that the requested type
 * fits the token.
 */
public class OtpGenerator implements OtpProvider {

    /**
     * Token pin parameter
     */
    public static final String PIN_PARAM = "pin";

    /**
     * Token challenge parameter
     */
    public static final String CHALLENGE_PARAM = "challenge";

    /**
     * Token type parameter, for external usage.
     */
    public static final String TYPE_PARAM = "type";

    /**
     * Steps forward parameter, for external usage, used in TOTP and OCRA generation.
     */
    public static final String STEPS_FORWARD_PARAM = "stepsfwd";

    private static final Logger LOG = LoggerFactory.getLogger(OtpGenerator.class);

    private DeviceConfig deviceConfig;

    private OathGenerator otpEngine;

    public OtpGenerator(DeviceConfig deviceConfig) throws InitializationException {
        this.deviceConfig = deviceConfig;
        otpEngine = new OathGenerator(deviceConfig);
    }

    /**
     * Rules: CHROTP always needs a challenge; a TOTP token with a challenge becomes CHROTP; an
     * explicit type may differ from the token's only for TOTP to CHROTP. Any other mismatch gives
     * 1003.
     */
    private static TokenType resolveTokenType(TokenType intTokenType, String extTypeStr, String challenge)
            throws TokenCryptoException {
        // Make the token type translation (vintoken type vs external parameter)
        // Vintoken types supported : HOTP (HMAC Based OTP), TOTP (Time Based OTP), CHROTP (OATH Challenge OTP)
        TokenType resultType = intTokenType;

        // if not external type informed, check for consistency with the internal token type
        if (extTypeStr == null) {
            if (intTokenType == TokenType.CHROTP && challenge == null) {
                // challenge is mandatory for chal-resp
                throw new TokenCryptoException(1003, "Missing parameter: " + CHALLENGE_PARAM);
            }

            // a time based token given a challenge is calculated as challenge response
            if (intTokenType == TokenType.TOTP && challenge != null) {
                resultType = TokenType.CHROTP;
            }

        } else {
            // An unknown type string fails in fromString before any compatibility check.
            TokenType extTokenType = TokenType.fromString(extTypeStr);

            // Check for compatibility between external type and the internal type:
            if (extTokenType != intTokenType) {
                // - Internal tokens used as Time based are allowed to be change to CHAL-RESP type if challenge is provided in the same request
                // - Internal tokens used as HOTP are not allowed to be change to CHAL-RESP type
                if (extTokenType == TokenType.CHROTP && intTokenType == TokenType.TOTP) {
                    if (challenge == null) {
                        throw new TokenCryptoException(1003, "Missing parameter: " + CHALLENGE_PARAM);
                    }

                    resultType = extTokenType;
                } else {
                    throw new TokenCryptoException(1003,
                            String.format("Generation or token type not allowed. [Ext: %s. Int: %s.]",
                                    extTokenType.name(), intTokenType.name()));
                }
            } else if (intTokenType == TokenType.CHROTP && challenge == null) {
                // challenge is mandatory for chal-resp
                throw new TokenCryptoException(1003, "Missing parameter: " + CHALLENGE_PARAM);
            }
        }
        return resultType;
    }

	@Override
    public EnrollResponse generateOtp(OtpRequest otpReq) throws TokenCryptoException {
        EnrollResponse resp = new EnrollResponse();
        StoredToken storedToken = otpReq.getToken();

        if (storedToken == null) {
            throw new TokenCryptoException(2002, "Missing token.");
        } else {
            resp.setToken(storedToken);
        }

        String pin = otpReq.getProperty(PIN_PARAM);
        if (pin == null) {
            throw new TokenCryptoException(1003, "Missing parameter: " + PIN_PARAM);
        }

        String challenge = otpReq.getProperty(CHALLENGE_PARAM);
        String extTypeStr = (String) otpReq.get(TYPE_PARAM);
        TokenType type = resolveTokenType(storedToken.getType(), extTypeStr, challenge);

        // A stepsfwd value that is not an Integer fails here with ClassCastException; a missing
        // one means 0.
        Integer tmpSteps = (Integer) otpReq.get(STEPS_FORWARD_PARAM);
        int stepsForward = (tmpSteps != null ? tmpSteps : 0);

        LOG.info("Calling OTP Generator for type [" + type + "]");

        LOG.trace("Generating OTP for token: " + storedToken.toString());

        String deviceId;
		try {
			deviceId = deviceConfig.getDeviceId();
		} catch (VinTokenException e) {
			LOG.error("Error getting Device Info [{}]", e.getRc());
			throw new TokenCryptoException(e);
		}
        // The token must be bound to this device, checked before any decryption with the pin.
        if (!TokenMetadata.matchesUuidCrc(storedToken, deviceId)) {
            throw new TokenCryptoException(2013, "The Device Id obtained has different value");
        }

        String otp;

        try {
            byte[] secret = storedToken.decrypt(pin, deviceId);

            switch (type) {
                case HOTP: {
                    LOG.info("Generating HOTP password");
                    long counter = storedToken.getCounter() + 1;
                    storedToken.setCounter(counter);

                    otp = otpEngine.generateHotp(secret, counter, storedToken.getOathParams());

                    break;
                }
                case TOTP: {
                    LOG.info("Generating TOTP password");

                    long t = System.currentTimeMillis();
                    storedToken.setCounter(t);

                    otp = otpEngine.generateTotp(secret, t, stepsForward, storedToken.getOathParams());

                    break;
                }
                case CHROTP: {
                    LOG.info("Generating OCRA password");

                    long c = storedToken.getCounter() + 1;
                    storedToken.setCounter(c);

                    otp = otpEngine.generateOcra(secret, challenge, pin, c, stepsForward, storedToken.getOathParams());

                    break;
                }
                default:
                    throw new TokenCryptoException(3301, "Unknown token type: " + storedToken.getType());
            }

            // The secret is zeroed only on success; a thrown exception leaves it in memory until
            // collected.
            Arrays.fill(secret, (byte) 0);
        } catch (TokenKeyFormatException ex) {
            LOG.error("Problem generating OTP", ex.getRc());
            throw new TokenCryptoException(ex);
        } catch (TokenValidationException ex) {
            LOG.error("Problem generating OTP", ex);
            throw new TokenCryptoException(ex);
        }

        resp.setOtp(otp);
        return resp;
    }
}
