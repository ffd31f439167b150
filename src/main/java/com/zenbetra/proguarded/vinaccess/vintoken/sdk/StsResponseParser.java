/*
 * Wraps a status result. At construction it translates the result's string status into an SDK
 * error code and keeps the result's message. buildSeedBundle parses the result's activation data,
 * configuration and seed into a SeedBundle. Status 0 maps to 0, the listed negative codes map to
 * specific codes, and any other value, including non-numeric text, maps to 3171.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StsResponseParser {
	
	private final static int STS_CODE_SUCCESS = 0;
	private final static int STS_CODE_MINUS_1 = -1;
	private final static int STS_CODE_MINUS_2 = -2;
	private final static int STS_CODE_MINUS_3 = -3;
	private final static int STS_CODE_MINUS_4 = -4;
	private final static int STS_CODE_MINUS_5 = -5;
	private final static int STS_CODE_MINUS_6 = -6;
	private final static int STS_CODE_MINUS_7 = -7;
	private final static int STS_CODE_MINUS_8 = -8;
	private final static int STS_CODE_MINUS_9 = -9;
	private final static int STS_CODE_MINUS_10 = -10;
	private final static int STS_CODE_MINUS_11 = -11;
	private final static int STS_CODE_MINUS_12 = -12;
	private final static int STS_CODE_MINUS_50 = -50;
	
	private final static Logger LOG = LoggerFactory.getLogger(StsResponseParser.class);
	
	private StsResult response;
	private int errorCode;
	private String message;

	public StsResponseParser(StsResult response) {
		this.response = response;
		// Computed eagerly, so getErrorCode is just a field read; a null response throws here.
		errorCode = mapErrorCode(response.getStatus());
		message = response.getMessage();
	}
	
	private static int mapErrorCode(String stsErrorCode) {
		int iStsErrorCode;
		try {
			// Integer.parseInt rejects null, blank and padded text such as " -1" with
			// NumberFormatException, which is mapped to 3171 below.
			iStsErrorCode = Integer.parseInt(stsErrorCode);
			switch (iStsErrorCode) {
				case STS_CODE_SUCCESS:
					return 0;
				case STS_CODE_MINUS_1:
					return 3131;
				case STS_CODE_MINUS_2:
					return 3132;
				case STS_CODE_MINUS_3:
					return 3133;
				case STS_CODE_MINUS_4:
					return 3134;
				case STS_CODE_MINUS_5:
					return 3135;
				case STS_CODE_MINUS_6:
					return 3136;
				case STS_CODE_MINUS_7:
					return 3137;
				case STS_CODE_MINUS_8:
					return 3138;
				case STS_CODE_MINUS_9:
					return 3139;
				// The mapping is not one continuous range: -1 to -9 give 3131 to 3139, -10 to -12
				// give 3160 to 3162, and -50 gives 3130.
				case STS_CODE_MINUS_10:
					return 3160;
				case STS_CODE_MINUS_11:
					return 3161;
				case STS_CODE_MINUS_12:
					return 3162;
				case STS_CODE_MINUS_50:
					return 3130;
				default:
					// Unknown numeric codes are logged and collapsed into 3171, the same value
					// given to unparseable text.
					LOG.warn("Unknown errorCode from STS [" + iStsErrorCode + "]");
					return 3171;
			}
		} catch (NumberFormatException e) {
			LOG.warn("Could not parse errorCode from STS", e);
			return 3171;
		}
	}
	
	/**
	 * Nothing is cached: each call parses the result again and builds a new bundle.
	 */
	public SeedBundle buildSeedBundle() throws RegistrationTimeoutException {
		KeyMaterial keyMaterial = KeyMaterial.parse(response.getActivationData());
		TokenHeader tokenHeader = TokenHeader.parseConfig(response.getConfiguration());
		return new SeedBundle(keyMaterial, tokenHeader, response.getSeed());
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
	
}
