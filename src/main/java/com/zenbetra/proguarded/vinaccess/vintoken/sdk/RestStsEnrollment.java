/*
 * Implements StsEnrollment for a REST-style endpoint reached through RestStsEndpoint, using
 * camelCase parameter names. The outcome is decided by the response's http-status entry. On 200 it
 * requires activationData and seed. On any other status it reads error-code and error-message into
 * the inherited fields and reports failure.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestStsEnrollment extends StsEnrollment {
	private static final Logger logger = LoggerFactory
			.getLogger(RestStsEnrollment.class);
	private String endpoint;
	private RestStsEndpoint client;

	public RestStsEnrollment(DeviceConfig config) throws InitializationException {
		this.endpoint = config.getProperty("com.grupobbva.ks.js.servicio.endpoints");
		this.client = new RestStsEndpoint(this.endpoint);
	}

	/**
	 * Unlike the upper-case variant, the parameter names line up with the request keys. The auth
	 * code goes out as authenticationCode. Null values for the four required keys would make
	 * setProperty throw.
	 */
	private static Properties buildEnrollProperties(String authCode,
			String salt, String activationData, String applicationCode,
			String appData) {
		Properties props = new Properties();
		props.setProperty("applicationCode", applicationCode);
		props.setProperty("activationData", activationData);
		props.setProperty("salt", salt);
		props.setProperty("authenticationCode", authCode);

		if ((appData != null) && (appData.trim().length() > 0)) {
			props.setProperty("appData", appData);
		}

		return props;
	}

	@Override
	public boolean enroll(Map<String, String> headers, int mode, String urlBase)
			throws RegistrationTimeoutException, NetworkTimeoutException {
		Properties request = buildEnrollProperties(this.authCode, this.salt,
				this.requestActivationData, this.applicationCode, this.appData);

		logger.debug("Performing STS enroll request.");
		Properties response = this.client.enroll(headers, mode, urlBase,
				request);

		logger.debug("Processing STS enroll response.");

		int httpStatus = SdkSupport.getIntProperty(response, "http-status");

		// A missing or non-numeric http-status reads as -9999 and is raised as 3143 with sub-code
		// 1.
		if (httpStatus == -9999)
			throw new RegistrationTimeoutException(3143, 1,
					"Error processing response from STS. Was unable to parse: http-status");
		// Only exactly 200 succeeds. For example, 201 takes the error path below.
		if (httpStatus == 200) {
			logger.debug("Received OK response from STS enroll.");

			this.activationData = SdkSupport.getProperty(response, "activationData");

			this.seed = SdkSupport.getProperty(response, "seed");
			this.configuration = SdkSupport.getProperty(response, "configuration");

			if ((this.activationData == null)
					|| (this.activationData.trim().length() == 0)) {
				throw new RegistrationTimeoutException(3143, 2,
						"Error processing response from STS: empty activationData");
			}

			if ((this.seed == null) || (this.seed.trim().length() == 0)) {
				throw new RegistrationTimeoutException(3143, 3,
						"Error processing response from STS: empty seed");
			}
			return true;
		}
		// returnCode is written only on this non-200 path, so after a success it keeps whatever
		// value it held before.
		this.returnCode = SdkSupport.getIntProperty(response, "error-code");
		this.errorMessage = SdkSupport.getProperty(response, "error-message");

		logger.debug("STS ERROR [" + httpStatus + "]: RC:[" + this.returnCode
				+ "], Desc:[" + this.errorMessage + "]");

		// A missing error-code raises 3128 with sub-code 4 and the whole response in the message.
		// For example, status 500 with error-code 17 instead returns false with returnCode 17.
		if (this.returnCode == -9999) {
			throw new RegistrationTimeoutException(3128, 4, "Error ["
					+ httpStatus + "] from service: [" + this.errorMessage
					+ "]. Details: [" + response + "]");
		}
		return false;
	}
}
