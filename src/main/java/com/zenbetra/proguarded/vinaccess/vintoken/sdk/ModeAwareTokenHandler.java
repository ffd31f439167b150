/*
 * Validates enroll requests and routes them by the AuthMode derived from the configuration and the
 * auth code. REST and SOAP go to the legacy TokenEnroller with the auth code, pin and decoded app
 * data. R2 and R3 also require a device id and serial and go to EnrollmentManager. Both enrollers
 * are built once in the constructor from the same DeviceConfig. Sync is not supported here.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModeAwareTokenHandler implements TokenHandler {
	/**
	 * These are the request property names read by enroll. enroll uses equal string literals, so
	 * changing a constant alone does not change which property is read.
	 */
	public static final String authCodeKey = "authcode";
	public static final String pinKey = "pin";
	public static final String appDataKey = "appdata";
	public static final String deviceIdKey = "deviceid";
	public static final String serialKey = "serial";
	private static final Logger logger = LoggerFactory
			.getLogger(ModeAwareTokenHandler.class);
	private TokenEnroller legacyEnroller;
	private DeviceConfig config;
	private EnrollmentManager modeEnroller;

	public ModeAwareTokenHandler(DeviceConfig config)
			throws InitializationException {
		this.config = config;
		this.legacyEnroller = new TokenEnroller(config);
		this.modeEnroller = new EnrollmentManager(config);
	}

	@Override
	public EnrollResponse enroll(OtpRequest request)
			throws RegistrationException {
		EnrollResponse response = new EnrollResponse();

		String authCode = request.getProperty("authcode");

		// Blank values count as missing, so "  " is rejected. Error 3112 carries sub-code 3 for
		// authcode, 4 for pin, 6 for deviceid and 7 for serial.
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

		// appdata is optional. When present it is decoded by Base642.decode and turned into a
		// String with the platform default charset.
		if (appData != null) {
			appData = new String(Base642.decode(appData));
		}

		// The mode comes from both the configuration and the auth code, so the same code can route
		// differently under another config.
		AuthMode mode = AuthMode.fromAuthCode(this.config, authCode);

		StoredToken token = null;
		if ((mode == AuthMode.REST) || (mode == AuthMode.SOAP)) {
			logger.debug("Calling STS enroller V1...");
			token = this.legacyEnroller.enroll(authCode, pin, appData);
		} else if ((mode == AuthMode.R2) || (mode == AuthMode.R3)) {
			// deviceid and serial are checked only on the R2 and R3 path, since the legacy
			// enroller does not take them.
			String deviceId = request.getProperty("deviceid");

			if ((deviceId == null) || (deviceId.trim().length() <= 0)) {
				throw new RegistrationException(3112, 6,
						"deviceid can not be null or empty");
			}

			String serial = request.getProperty("serial");

			if ((serial == null) || (serial.trim().length() <= 0)) {
				throw new RegistrationException(3112, 7,
						"serial can not be null or empty");
			}

			EnrollInput input = new EnrollInput(authCode, pin, appData,
					deviceId, serial, request.getEnrollOptions());

			logger.debug("Calling STS enroller RX [" + mode + "]...");
			EnrollResult result = this.modeEnroller.enroll(input, mode);

			token = result.getToken();
		} else {
			// Any mode other than the four handled ones fails with 3114 and names the mode.
			throw new RegistrationException(3114, "The mode [" + mode
					+ "] has not been implemented");
		}

		response.setToken(token);

		return response;
	}

	@Override
	public EnrollResponse sync(OtpRequest request)
			throws RegistrationException {
		// Every sync request fails with code 3003.
		throw new RegistrationException(3003);
	}
}
