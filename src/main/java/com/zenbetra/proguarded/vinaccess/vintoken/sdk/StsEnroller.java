/*
 * Sends one R2 or R3 enrollment through RxConnector. It builds the mode-specific request body from
 * the EnrollParams and posts it with the headers, protocol version and app id to the given URL
 * over the certificate chain. It then parses the response body into an StsResponse and wraps it
 * with the server name and headers as an StsResult. It does not check the STS result for errors;
 * EnrollmentManager does that.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StsEnroller {
	private static final Logger logger = LoggerFactory
			.getLogger(StsEnroller.class);
	private EnrollParams request;
	private Map<String, String> headers;
	private AuthMode mode;
	private RxConnector client;

	public StsEnroller(EnrollParams request, Map<String, String> headers,
			AuthMode mode) {
		this.request = request;
		this.headers = headers;
		this.mode = mode;

		this.client = new RxConnector(mode);
	}

	/**
	 * The cast must match the mode: R2 needs R2EnrollParams and R3 needs R3EnrollParams, otherwise
	 * a ClassCastException is thrown. Any other mode fails with 3114.
	 */
	private BaseRequest buildStsRequest() throws RegistrationException {
		if (this.mode == AuthMode.R2) {
			R2EnrollParams req = (R2EnrollParams) this.request;
			return new AppAuthRequest(req.getAuthenticationCode(),
					req.getSalt(), req.getDeviceIdentifier(),
					req.getDeviceSerial(), req.getRequestAppData());
		}if (this.mode == AuthMode.R3) {
			R3EnrollParams req = (R3EnrollParams) this.request;
			return new ActivationRequest2(req.getAuthenticationCode(),
					req.getSalt(), req.getDeviceIdentifier(),
					req.getAppId(), req.getRequestAppData());
		}
		throw new RegistrationException(3114, "The mode [" + this.mode
				+ "] cannot be able to do RX enroll");
	}

	public StsResult enroll(String url, CertificateChain certificates)
			throws RegistrationException, NetworkTimeoutException {
		// Built before any network call, so an unsupported mode fails without opening a
		// connection.
		BaseRequest params = buildStsRequest();

		logger.debug("Performing STS enroll request [" + this.mode + "]");

		HttpResponse response = this.client
				.connectRx(url, certificates,
						params, this.headers, this.request.getProtocolVersion(),
						this.request.getAppId());

		logger.debug("STS Response with http-status ("
				+ response.getStatus().getServerName() + ", "
				+ response.getStatus().getStatusCode() + ")");

		// A reply without a body fails with 3127, with the status in the message, before any
		// parsing is attempted.
		if (!response.hasBody()) {
			throw new RegistrationTimeoutException(3127,
					"STS Response has no body element. Http-Status: "
							+ response.getStatus() + " ("
							+ response.getStatus().getStatusCode() + ")");
		}

		logger.debug("Processing STS enroll response.");

		StsResponse stsResponse = StsResponse.parseResponse(response.getBody());

		logger.debug(stsResponse.toString());

		return new StsResult(stsResponse, response.getStatus().getServerName(),
				response.getHeaders());
	}
}
