package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST client of the legacy STS enroll: posts the request properties as JSON to the first of the
 * given endpoints (else of the configured ones), checking TLS with the configured certificates and
 * cert map, and flattens the JSON reply into properties (http-status, activationData, seed,
 * configuration, error-code, error-message).
 */
public class RestStsEndpoint extends AbstractConnector {

	private final String endpoints;

	public RestStsEndpoint(String endpoints) {
		this.endpoints = endpoints;
	}

	public Properties enroll(Map<String, String> certificates, int certMap, String urlBase, Properties request)
			throws RegistrationTimeoutException, NetworkTimeoutException {
		String url = (urlBase != null && urlBase.length() > 0 ? urlBase : endpoints).split(";")[0].trim();
		CertificateChain chain = null;
		if (url.startsWith("https")) {
			try {
				chain = new CertificateChain(new VerificationSettings(certMap), certificates);
			} catch (SslContextException e) {
				throw new NetworkTimeoutException(3121, e.getMessage(), e);
			}
		}
		JSONObject body = new JSONObject();
		try {
			for (String key : request.stringPropertyNames()) {
				body.put(key, request.getProperty(key));
			}
		} catch (JSONException e) {
			throw new NetworkTimeoutException(3129, e.getMessage(), e);
		}
		urlBuilder = UrlBuilder.create(url);
		initRequest();
		HttpResponse response = sendRequest(body.toString(), null, chain, HttpMethod.POST);
		Properties result = new Properties();
		result.setProperty("http-status", Integer.toString(response.getStatus().getServerName()));
		if (response.hasBody()) {
			try {
				JSONObject json = new JSONObject(response.getBody());
				if (json.has("data")) {
					json = json.getJSONObject("data");
				}
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (!json.isNull(key)) {
						result.setProperty(key, json.get(key).toString());
					}
				}
			} catch (JSONException e) {
				throw new RegistrationTimeoutException(3127, "Invalid Response JSON Format: " + e.getMessage(), e);
			}
		}
		return result;
	}
}
