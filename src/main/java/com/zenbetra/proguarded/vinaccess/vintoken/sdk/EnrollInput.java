/*
 * Immutable holder of the caller's enrollment inputs. The headers map is stored as given, without
 * a copy, so later changes by the caller show through getHeaders.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Map;

/**
 * What the caller gives for an R2/R3 enrollment.
 */
public class EnrollInput {

	private final String activationData;

	private final String account;

	private final String extraData;

	private final String deviceIdentifier;

	private final String serialNumber;

	private final Map<String, String> headers;

	public EnrollInput(String authCode, String pin, String appData, String deviceId, String serial,
			Map<String, String> headers) {
		this.activationData = authCode;
		// Holds the pin argument, which getAccount returns; activationData holds authCode, and
		// extraData holds appData.
		this.account = pin;
		this.extraData = appData;
		this.deviceIdentifier = deviceId;
		this.serialNumber = serial;
		this.headers = headers;
	}

	public String getActivationData() {
		return activationData;
	}

	public String getAccount() {
		return account;
	}

	public String getExtraData() {
		return extraData;
	}

	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
