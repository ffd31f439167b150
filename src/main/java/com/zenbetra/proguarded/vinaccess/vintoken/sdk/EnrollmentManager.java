/*
 * Runs the R2 and R3 enrollment flow. It turns the caller's activation data into a request and
 * builds a key and salt context. It sends the mode-specific parameters to the STS endpoints over a
 * certificate chain, then turns the reply into a StoredToken. The constructor builds one
 * SecurityContextFactory and one DeviceInfoProvider2 from the DeviceConfig and caches the numbered
 * certificate entries and the default description, so every enroll call reuses that state.
 * Lower-level failures are rewrapped as RegistrationTimeoutException or RegistrationException with
 * SDK error codes.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnrollmentManager {
	private static final String certificatePattern = "^com.grupobbva.ks.js.servicio.cert(\\d+)$";
	private static final Logger logger = LoggerFactory
			.getLogger(EnrollmentManager.class);
	private SecurityContextFactory securityContext;
	private DeviceInfoProvider2 deviceInfo;
	private String defaultDescription;
	private DeviceConfig config;
	/**
	 * Maps each config key that matches the numbered certificate pattern to its value. It is
	 * filled once in the constructor and handed to every CertificateChain built by enroll.
	 */
	private Map<String, String> certificates;

	public EnrollmentManager(DeviceConfig config)
			throws InitializationException {
		this.config = config;
		this.deviceInfo = new DeviceInfoProvider2(config);
		this.securityContext = new SecurityContextFactory(config);
		// Must run before any enroll call, because enroll passes this map to CertificateChain.
		loadCertificates(config);
		// The second argument is the fallback description passed with the lookup. The result is
		// copied into every StoredToken this manager creates.
		this.defaultDescription = config.getProperty("com.grupobbva.ks.js.servicio.defaultdesc",
				"Acme Authenticator");
	}

	/**
	 * Steps must keep this order. The context must be initialized before createRequest reads its
	 * ENC256 value and salt. The STS reply must be checked for errors before the seed bundle is
	 * built. The seed is decrypted with the private key of the same context, so one EnrollContext
	 * instance must serve from init to decryption.
	 */
	public EnrollResult enroll(EnrollInput input, AuthMode mode)
			throws RegistrationException {
		try {
			ActivationRequest request = new ActivationRequest(
					input.getActivationData());
			// The auth code is applied only to a valid request, but computeDigests runs either
			// way.
			if (request.isValid()) {
				this.securityContext.applyAuthCode(request);
			}
			request.computeDigests();

			EnrollContext context = new EnrollContext(request,
					this.securityContext, this.deviceInfo);

			// createRequest and decryptSeed both depend on values that init sets up.
			context.init();

			logger.trace(this.securityContext.getCertMap().describe());

			// Combines the security context's certificate map with the configured numbered
			// entries.
			CertificateChain certificates = new CertificateChain(
					this.securityContext.getCertMap(), this.certificates);

			EnrollParams params = createRequest(context, input, request, mode);

			StsEnroller stsEnroller = new StsEnroller(params,
					input.getHeaders(), mode);

			StsResult result = stsEnroller.enroll(
					this.securityContext.getEndpoints(), certificates);

			StsResponseParser response = new StsResponseParser(result);

			// An error reply is raised with the parsed error code and message, so no seed bundle
			// is built from it.
			if (result.isError()) {
				throw new RegistrationTimeoutException(response.getErrorCode(),
						response.getMessage());
			}

			SeedBundle seedInfo = response.buildSeedBundle();

			// Device version and id come from the configuration, not from the input's device
			// identifier.
			int uuidType = this.config.getDeviceVersion();
			String deviceId = this.config.getDeviceId();
			String pin = seedInfo.decryptSeed(context.getPrivateKey());

			TokenHeader header = seedInfo.getTokenHeader();
			KeyMaterial keys = seedInfo.getKeyMaterial();

			// Creation time is the current clock. The next two long arguments start at 0, and the
			// active and locked flags come from the token header.
			StoredToken token = new StoredToken(header.getTokenType(),
					keys.getPrefix(), this.defaultDescription, pin,
					input.getAccount(), deviceId,
					this.securityContext.getAppId(),
					System.currentTimeMillis(), 0L, 0L, header.isActive(),
					header.isLocked(), header.getTokenConfig(), keys.toProperties());

			TokenMetadata.storeUuidType(token, uuidType);

			return new EnrollResult(token, result.getProperties());
		} catch (SslContextException error) {
			// SSL context setup failures become code 3121, with the cause's message appended.
			throw new RegistrationTimeoutException(3121,
					"Error initiating Security Context: "
							+ error.getMessage(), error);
		} catch (TokenKeyFormatException error) {
			// Key format failures keep their extended return code under main code 3151.
			throw new RegistrationTimeoutException(3151, error.getExtRc(),
					error.getMessage(), error);
		} catch (NetworkTimeoutException error) {
			throw new RegistrationTimeoutException(error);
		} catch (DeviceConfigException error) {
			// The device-info return code is logged before the failure is rethrown as a plain
			// RegistrationException.
			logger.error("Error getting Device Info [{}]", Integer.valueOf(error.getRc()));
			throw new RegistrationException(error);
		}
	}

	/**
	 * Only R2 gets R2EnrollParams, which include the app id. Any other mode falls through to
	 * R3EnrollParams, built without that argument.
	 */
	private EnrollParams createRequest(EnrollContext context,
			EnrollInput input, ActivationRequest request, AuthMode mode) {
		if (mode == AuthMode.R2) {
			return new R2EnrollParams(context.getEnc256(),
					context.getSaltString(),
					this.securityContext.getAppId(),
					input.getDeviceIdentifier(), input.getSerialNumber(),
					request.getDigestBase64(), input.getExtraData());
		}
		return new R3EnrollParams(context.getEnc256(), context.getSaltString(),
				input.getDeviceIdentifier(), input.getSerialNumber(),
				request.getDigestBase64(), input.getExtraData());
	}

	// Collects the numbered certificate entries from the configuration
	private void loadCertificates(DeviceConfig config) {
		this.certificates = new HashMap<>();

		Enumeration<Object> e = config.keys();
		while (e.hasMoreElements()) {
			// The cast assumes every config key is a String. Any other key type would throw
			// ClassCastException.
			String key = (String) e.nextElement();

			// Only the prefix followed by digits passes, for example "...cert1" or "...cert12".
			// Keys such as "...cert" or "...certmap" are skipped.
			if (!key.matches("^com.grupobbva.ks.js.servicio.cert(\\d+)$")) {
				continue;
			}
			// The first value seen for a key is kept, and a repeat is only logged.
			if (this.certificates.containsKey(key))
				logger.warn("Duplicate certificate entry: {}", key);
			else
				this.certificates.put(key, config.getProperty(key));
		}
	}
}
