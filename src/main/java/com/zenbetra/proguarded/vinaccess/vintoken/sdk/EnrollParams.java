package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * Values of an RX (R2/R3) enroll request: on top of the base request values (encrypted payload as
 * authentication code, salt, the caller's device identifier, app data), the token serial
 * (softwareTokensId of the URL) and the Base64 digest of the activation code
 * (activationDataHashId / authCodeHash).
 */
public class EnrollParams extends BaseRequest {

	private final String protocolVersion;

	private final String appId;

	public EnrollParams(String authenticationCode, String salt, String deviceIdentifier, String protocolVersion,
			String appId, String requestAppData) {
		super(authenticationCode, salt, deviceIdentifier, requestAppData);
		this.protocolVersion = protocolVersion;
		this.appId = appId;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public String getAppId() {
		return appId;
	}
}
