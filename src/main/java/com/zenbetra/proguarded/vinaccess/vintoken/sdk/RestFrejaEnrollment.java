/*
 * Implements StsEnrollment for a key-value STS protocol. It sends the hashed auth code, salt,
 * activation data and application code as upper-case properties through StsClient. It reads
 * RETURNCODE and the RETURNCODEFREJA pair back into the inherited fields. The endpoint comes from
 * the endpoints config key, and the StsClient is created with null as its first argument. Callers
 * fill the inputs through the StsEnrollment setters before enroll and read results through its
 * getters afterwards.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestFrejaEnrollment extends StsEnrollment {
	private static final Logger logger = LoggerFactory
			.getLogger(RestFrejaEnrollment.class);
	private String endpoint;
	private StsClient client;

	public RestFrejaEnrollment(DeviceConfig config)
			throws InitializationException {
		this.endpoint = config.getProperty("com.grupobbva.ks.js.servicio.endpoints");
		this.client = new StsClient(null, this.endpoint);
	}

	/**
	 * enroll passes the request activation data as endType and the application code as
	 * productCode, so ENC256 carries the activation data and ORIGEN the application code.
	 * Properties.setProperty rejects null, so the first four values must be non-null.
	 */
	private static Properties buildEnrollProperties(String authCode,
			String salt, String endType, String productCode,
			String conTypeModality) {
		Properties props = new Properties();
		props.setProperty("ORIGEN", productCode);
		props.setProperty("ENC256", endType);
		props.setProperty("SALT", salt);
		props.setProperty("AUTHCODEHash", authCode);

		// REQUESTAPPDATA is sent only when the app data is non-blank.
		if ((conTypeModality != null)
				&& (conTypeModality.trim().length() > 0)) {
			props.setProperty("REQUESTAPPDATA", conTypeModality);
		}
		return props;
	}

	@Override
	public boolean enroll(Map<String, String> headers, int mode, String urlBase)
			throws RegistrationTimeoutException, NetworkTimeoutException {
		Properties request = buildEnrollProperties(this.authCode, this.salt,
				this.requestActivationData, this.applicationCode,
				this.appData);

		logger.debug("Performing STS enroll request.");
		Properties response = this.client.enrollWithUrl(headers, mode, urlBase,
				request);

		logger.debug("Processing STS enroll response.");

		// Each code read here is -9999 when the key is missing or is not a number.
		this.returnCode = SdkSupport.getIntProperty(response,
				"RETURNCODE");
		this.frejaReturnCode = SdkSupport.getIntProperty(response,
				"RETURNCODEFREJA");
		this.frejaDescription = SdkSupport.getProperty(response,
				"RETURNCODEFREJADESCRIPTION");
		this.errorMessage = SdkSupport.getProperty(response,
				"RETURNCODEDESCRIPTION");

		logger.debug("STS RC:[" + this.returnCode
				+ "], Desc:[" + this.errorMessage + "]; FREJA RC:["
				+ this.frejaReturnCode + "], Desc:["
				+ this.frejaDescription + "]");

		// Only an unreadable RETURNCODE fails here. The RETURNCODEFREJA value is logged but never
		// checked.
		if (this.returnCode == -9999) {
			throw new RegistrationTimeoutException(3143, 1,
					"Error processing response from STS. Was unable to parse: RETURNCODE");
		}

		// Only RETURNCODE 0 counts as success. ACTDATA and ENSSEMILLA_C must then be non-blank,
		// while RETURNXMLCFG may be null.
		if (this.returnCode == 0) {
			logger.debug("Received OK response from STS enroll.");

			this.activationData = SdkSupport.getProperty(response,
					"ACTDATA");

			this.seed = SdkSupport.getProperty(response,
					"ENSSEMILLA_C");
			this.configuration = SdkSupport.getProperty(response,
					"RETURNXMLCFG");

			if ((this.activationData == null)
					|| (this.activationData.trim().length() == 0)) {
				throw new RegistrationTimeoutException(3143, 2,
						"Error processing response from STS: empty ACTDATA");
			}

			if ((this.seed == null) || (this.seed.trim().length() == 0)) {
				throw new RegistrationTimeoutException(3143, 3,
						"Error processing response from STS: empty ENSSEMILLA_C");
			}
			return true;
		}

		// Any other readable code returns false. The code and description stay in the fields for
		// the caller, and activation data and seed keep their earlier values.
		return false;
	}
}
