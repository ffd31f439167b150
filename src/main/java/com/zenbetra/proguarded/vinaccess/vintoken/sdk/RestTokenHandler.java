/*
 * TokenHandler that sends every enroll to the legacy TokenEnroller, without mode routing, and
 * supports sync through SyncHandler. Enroll validates the auth code and pin as
 * ModeAwareTokenHandler does. Sync requires a token and otpsync, passes the optional authcode on,
 * writes the resulting status back onto the token, and reports the status name under statussync.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestTokenHandler implements TokenHandler {
	/**
	 * These constants match the literals used in enroll and sync. Editing a constant does not
	 * change which property is read.
	 */
	public static final String authCodeKey = "authcode";
	public static final String pinKey = "pin";
	public static final String appDataKey = "appdata";
	public static final String serialKey = "serial";
	public static final String otpSyncKey = "otpsync";
	public static final String statusSyncKey = "statussync";
	private static final Logger logger = LoggerFactory
			.getLogger(RestTokenHandler.class);
	private TokenEnroller legacyEnroller;
	private SyncHandler syncHandler;

	public RestTokenHandler(DeviceConfig config) throws InitializationException {
		this.legacyEnroller = new TokenEnroller(config);
		this.syncHandler = new SyncHandler(config);
	}

	@Override
	public EnrollResponse enroll(OtpRequest request)
			throws RegistrationException {
		EnrollResponse response = new EnrollResponse();

		String authCode = request.getProperty("authcode");

		// Blank or missing authcode and pin fail with 3112, using sub-codes 3 and 4.
		if ((authCode == null) || (authCode.trim().length() <= 0)) {
			throw new RegistrationException(3112, 3,
					"authcode can not be null or empty");
		}

		String pin = request.getProperty("pin");

		if ((pin == null) || (pin.trim().length() <= 0)) {
			throw new RegistrationException(3112, 4,
					"pin can not be null or empty");
		}

		String appData = request.getProperty("appdata");
		// Optional app data is decoded by Base642.decode and converted with the platform default
		// charset.
		if (appData != null) {
			appData = new String(Base642.decode(appData));
		}

		logger.debug("Calling STS enroller...");
		StoredToken token = this.legacyEnroller.enroll(authCode, pin, appData);

		response.setToken(token);

		return response;
	}

	@Override
	public EnrollResponse sync(OtpRequest request)
			throws RegistrationException {
		EnrollResponse response = new EnrollResponse();

		StoredToken token = request.getToken();

		if (token == null) {
			throw new RegistrationException(3202, "Missing token.");
		}

		String otpSync = request.getProperty("otpsync");

		// otpsync is only null-checked, so an empty string still reaches the sync handler.
		if (otpSync == null) {
			throw new RegistrationException(1003,
					"Missing parameter: otpsync");
		}

		// authcode is optional for sync and may be passed on as null.
		String authCode = request.getProperty("authcode");

		logger.debug("Calling STS syncher...");
		TokenStatus status = this.syncHandler.synchronize(token, otpSync, authCode);

		// The request's token object is updated in place, and that same object is returned in the
		// response.
		token.setStatus(status);

		response.setToken(token);
		response.setProperty("statussync", status.name());

		return response;
	}
}
