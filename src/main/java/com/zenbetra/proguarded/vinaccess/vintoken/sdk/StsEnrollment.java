/*
 * Base for the STS enrollment variants. Callers fill the inputs through the setters: application
 * code, request activation data, salt, auth code and app data. They then call enroll and read back
 * the activation data, seed, configuration and return codes the subclass stored. Fields that a
 * given enroll call does not write keep their values from earlier calls on the same instance.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Map;

public abstract class StsEnrollment {
	protected String applicationCode;
	protected String activationData;
	protected String salt;
	protected String requestActivationData;
	protected String authCode;
	protected String appData;
	protected int returnCode;
	protected String errorMessage;
	protected String seed;
	protected String configuration;
	protected int frejaReturnCode;
	protected String frejaDescription;

	/**
	 * Returns true on success and false for an error reply that carries a readable code.
	 * Unreadable replies throw instead.
	 */
	public abstract boolean enroll(Map<String, String> headers,
			int mode, String urlBase) throws RegistrationTimeoutException,
			NetworkTimeoutException;

	public String getActivationData() {
		return this.activationData;
	}

	public void setRequestActivationData(String requestActivationData) {
		this.requestActivationData = requestActivationData;
	}

	public String getSeed() {
		return this.seed;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getConfiguration() {
		return this.configuration;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public int getReturnCode() {
		return this.returnCode;
	}

	public void setAppData(String appData) {
		this.appData = appData;
	}

	public int getFrejaReturnCode() {
		return this.frejaReturnCode;
	}

	public void setApplicationCode(String applicationCode) {
		this.applicationCode = applicationCode;
	}

	public String getFrejaDescription() {
		return this.frejaDescription;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}
}
