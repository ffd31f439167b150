/*
 * Shared constants and static helpers for the STS enrollment clients. It holds configuration keys,
 * request and response property names and numeric result codes. Its helpers read string and
 * integer properties, join fields with '#', generate an 8-byte salt, and map STS return codes to
 * SDK error codes. The value -9999 is the sentinel that getIntProperty returns and that callers
 * compare against to detect a missing or unreadable value.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

public class SdkSupport {
	protected static final String errorCodeKey = "error-code";
	protected static final String errorMessageKey = "error-message";
	public static final String httpStatusKey = "http-status";
	/**
	 * Configuration keys looked up in DeviceConfig. The cert entries are the key prefix followed
	 * by one or more digits.
	 */
	protected static final String protocolVersionKey = "com.grupobbva.ks.js.servicio.protover";
	protected static final String appIdKey = "com.grupobbva.ks.js.servicio.appid";
	protected static final String endpointsKey = "com.grupobbva.ks.js.servicio.endpoints";
	protected static final String defaultDescriptionKey = "com.grupobbva.ks.js.servicio.defaultdesc";
	protected static final String pbkdfIterationsKey = "com.grupobbva.ks.js.servicio.pbkdf.iter";
	protected static final String pbkdfKeyBitsKey = "com.grupobbva.ks.js.servicio.pbkdf.keybits";
	protected static final String keyPairBitsKey = "com.grupobbva.ks.js.servicio.pubpriv.keybits";
	protected static final String keyPairExponentKey = "com.grupobbva.ks.js.servicio.pubpriv.exponent";
	protected static final String certificateKey = "com.grupobbva.ks.js.servicio.cert";
	protected static final String certificatePattern = "^com.grupobbva.ks.js.servicio.cert(\\d+)$";
	protected static final String certificateMapKey = "com.grupobbva.ks.js.servicio.certmap";
	protected static final String modeKey = "com.grupobbva.ks.js.servicio.mode";
	public static final int maxMode = 3;
	public static final int minMode = 0;
	public static final int midMode = 1;
	public static final int highMode = 2;
	protected static final int statusOk = 0;
	protected static final int statusError = 1;
	protected static final String defaultProductCode = "CASH";
	protected static final String defaultVersion = "1.0";
	protected static final String emptyValue = "";
	protected static final String defaultTokenName = "Acme Authenticator";
	protected static final String emptyAlias = "";
	protected static final String originKey = "ORIGEN";
	protected static final int enabledFlag = 1;
	protected static final TokenType defaultTokenType = TokenType.TOTP;
	/**
	 * Matches the byte count that generateSalt hard-codes.
	 */
	protected static final int saltLength = 8;
	/**
	 * Matches the delimiter that join hard-codes.
	 */
	protected static final String separator = "#";
	protected static final int defaultRetries = 10;
	/**
	 * Equals the sentinel that getIntProperty returns.
	 */
	protected static final int unknownResult = -9999;
	/**
	 * These return codes feed mapErrorCode. -1 and -10 are not listed there and fall to the
	 * default.
	 */
	protected static final int successCode = 0;
	protected static final int failureCode = -1;
	protected static final int invalidRequestCode = -2;
	protected static final int serverErrorCode = -3;
	protected static final int timeoutCode = -4;
	protected static final int networkErrorCode = -5;
	protected static final int parseErrorCode = -6;
	protected static final int authErrorCode = -7;
	protected static final int keyErrorCode = -8;
	protected static final int deviceErrorCode = -9;
	protected static final int cancelledCode = -11;
	protected static final int genericErrorCode = -50;
	/**
	 * This second group reuses -1 to -5 and -50, so a value alone does not tell which group it
	 * belongs to.
	 */
	protected static final int notFoundCode = -1;
	protected static final int expiredCode = -2;
	protected static final int lockedCode = -3;
	protected static final int disabledCode = -4;
	protected static final int revokedCode = -5;
	protected static final int unsupportedCode = -50;
	private static final String prngAlgorithm = "SHA1PRNG";
	/**
	 * Upper-case names are the properties used by RestFrejaEnrollment.
	 */
	protected static final String encryptionKey = "ENC256";
	protected static final String mobileKey = "MOVIL";
	protected static final String protocolVersionParam = "PROTVER";
	protected static final String contractCodeKey = "CONTCODE";
	protected static final String otpKey = "OTP";
	protected static final String serialKey = "SERIAL";
	protected static final String authCodeHashKey = "AUTHCODEHash";
	protected static final String saltKey = "SALT";
	protected static final String requestAppDataKey = "REQUESTAPPDATA";
	protected static final String activationDataKey = "ACTDATA";
	protected static final String tokenTypeKey = "TOKENTYPE";
	protected static final String seedKey = "ENSSEMILLA_C";
	protected static final String configXmlKey = "RETURNXMLCFG";
	protected static final String returnCodeKey = "RETURNCODE";
	protected static final String returnDescriptionKey = "RETURNCODEDESCRIPTION";
	protected static final String frejaReturnCodeKey = "RETURNCODEFREJA";
	protected static final String frejaReturnDescriptionKey = "RETURNCODEFREJADESCRIPTION";
	/**
	 * camelCase names are the parameters used by RestStsEnrollment.
	 */
	protected static final String applicationCodeParam = "applicationCode";
	protected static final String activationDataParam = "activationData";
	protected static final String authenticationCodeParam = "authenticationCode";
	protected static final String saltParam = "salt";
	protected static final String appDataParam = "appData";
	protected static final String activationDataField = "activationData";
	protected static final String seedParam = "seed";
	protected static final String configurationParam = "configuration";

	// Maps an STS return code to the SDK error code; unknown codes map to 3131
	protected static int mapErrorCode(int errorCode) {
		// From -2 to -9 the result is 3130 minus the code, for example -7 gives 3137. -11 maps to
		// 3161 and -50 to 3130. -1 and any unlisted code reach the default 3131.
		switch (errorCode) {
		case 0:
			return 0;
		case -50:
			return 3130;
		case -11:
			return 3161;
		case -9:
			return 3139;
		case -8:
			return 3138;
		case -7:
			return 3137;
		case -6:
			return 3136;
		case -5:
			return 3135;
		case -4:
			return 3134;
		case -3:
			return 3133;
		case -2:
			return 3132;
		}
		return 3131;
	}

	/**
	 * Returns null when the key is absent.
	 */
	protected static String getProperty(Properties props, String key) {
		String value = props.getProperty(key);
		return value;
	}

	public static String join(String... elements) {
		// A null array gives null and an empty array gives "". A null element is appended as the
		// text "null". For example, join("a", "b", "c") gives "a#b#c".
		if (elements == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < elements.length; i++) {
			if (i > 0) {
				sb.append("#");
			}
			sb.append(elements[i]);
		}

		return sb.toString();
	}

	public static byte[] generateSalt() throws NoSuchAlgorithmException {
		byte[] prng = new byte[8];
		// Throws NoSuchAlgorithmException when no provider offers SHA1PRNG.
		SecureRandom rng = SecureRandom.getInstance("SHA1PRNG");
		rng.nextBytes(prng);
		return prng;
	}

	// Returns -9999 when the property is missing or not a number
	protected static int getIntProperty(Properties props, String key) {
		try {
			// A missing key yields the default "-9999", which parses to the same sentinel. A real
			// value of -9999 therefore cannot be told apart from a missing one. Surrounding
			// spaces, as in " 5", make parseInt fail and also give -9999.
			String entry = props.getProperty(key, Integer.toString(-9999));

			return Integer.parseInt(entry);
		} catch (NumberFormatException e) {
		}
		return -9999;
	}
}
