/*
 * Turns a request carrying an otpauth key URI, a pin and a serial into one stored token. enroll
 * validates the three request properties, parses the URI text, hands it to OtpAuthUriParser, reads
 * the device version and id from the DeviceConfig given at construction, then builds the token
 * with TokenFactory and tags it with that version. Failures from URI parsing, device config and
 * token creation are rethrown as RegistrationException, and sync always fails.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;

import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Register process for key uri format:
 * otpauth://totp/LABEL?issuer=ISSUER&secret=SECRET&algorithm=SHA1&digits=6&period=30
 * 
 * 
 */
public class KeyUriRegistrar implements TokenHandler {
	/**
	 * This is the uri parameter to initialize the token
	 */
	public static final String URI_PARAM = "uri";

	/**
	 * This is the pin parameter to initialize the token
	 */
	public static final String PIN_PARAM = "pin";

	/**
	 * This is the serial parameter to initialize the token
	 */
	public static final String SERIAL_PARAM = "serial";

	/**
	 * Config key whose value becomes the token description, with DEFAULT_DESCRIPTION passed as the
	 * fallback.
	 */
	private static final String DEFAULT_DESCRIPTION_KEY = "com.grupobbva.ks.js.servicio.keyuri.defaultdesc";

	/**
	 * The default token description
	 */
	private static final String DEFAULT_DESCRIPTION = "Acme Token";

	/**
	 * The sdk logging system
	 */
	private static final Logger LOG = LoggerFactory
			.getLogger(KeyUriRegistrar.class);

	private DeviceConfig deviceConfig;

	public KeyUriRegistrar(DeviceConfig deviceConfig) {
		this.deviceConfig = deviceConfig;
	}

	@Override
	public EnrollResponse enroll(OtpRequest request)
			throws RegistrationException {
		EnrollResponse response = new EnrollResponse();

		String uri = request.getProperty(URI_PARAM);
		// Blank or whitespace-only values fail with the same code 3601 for all three properties.
		// They are checked in the order uri, pin, serial, so only the first missing one is
		// reported.
		if (uri == null || uri.trim().length() == 0) {
			throw new RegistrationException(3601,
					"uri can not be null or empty");
		}
		String pin = request.getProperty(PIN_PARAM);
		if (pin == null || pin.trim().length() == 0) {
			throw new RegistrationException(3601,
					"pin can not be null or empty");
		}
		String serial = request.getProperty(SERIAL_PARAM);
		if (serial == null || serial.trim().length() == 0) {
			throw new RegistrationException(3601,
					"serial can not be null or empty");
		}

		LOG.debug("Registering token by key uri format...");

		// parse the token uri
		URI uriParsed = null;
		try {
			// A string that is not a valid URI fails here with 3602, before the parser's otpauth
			// checks run.
			uriParsed = new URI(uri);
		} catch (URISyntaxException e) {
			throw new RegistrationException(3602,
					"Invalid uri format", e);
		}

		Token2 token = null;
		try {
			token = OtpAuthUriParser.parse(uriParsed);
		} catch (OtpUriException e) {
			// Keeps the parser's own return code and message, so callers see which URI part was
			// wrong.
			throw new RegistrationException(e.getRc(), e.getMessage(), e);
		}
		LOG.debug("The URI was readed succesfully");

		// read the device parameters
		int tokenVersion = 0;
		String deviceId = null;
		try {
			tokenVersion = deviceConfig.getDeviceVersion();
			deviceId = deviceConfig.getDeviceId();
		} catch (DeviceConfigException e) {
			throw new RegistrationException(e);
		}
		String tokenDescription = deviceConfig.getProperty(
				DEFAULT_DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

		// create the token
		StoredToken storedToken;
		try {
			storedToken = TokenFactory.createToken(serial, pin, deviceId,
					tokenDescription, token);
		} catch (TokenKeyException e) {
			throw new RegistrationException(e);
		}
		// Records the device version read above with the new token.
		TokenMetadata.storeUuidType(storedToken, tokenVersion);
		LOG.debug("Token with id [" + storedToken.getFormatName()
				+ "] was created and is ready to save at token store"); //$NON-NLS-1$
		response.addToken(storedToken);

		return response;
	}

	@Override
	public EnrollResponse sync(OtpRequest request)
			throws RegistrationException {
		// Sync is not supported by this handler, so every call fails with 3003.
		throw new RegistrationException(3003,
				"Operation not implemented");
	}

}
