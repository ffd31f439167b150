/*
 * Declares the token operations the SDK offers: registering a token from data or a URI, generating
 * OTPs with or without a token type, changing a token's password, deleting, listing and describing
 * tokens, reading and writing its OATH parameters, and fetching reports and utilities. After
 * registration, each token operation addresses the token by its ref string. Each method returns a
 * result object, and none declares a checked exception.
 */
package com.zenbetra.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.engine.otp.oath.OATHParamEnum;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTArray;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTOtp;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTParam;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTReport;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTToken;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTUtils;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.util.Map;

public interface VinTokenSDK {

	public abstract VTRC changePassword(String ref, String actUid, String newUid);

	public abstract VTRC deleteToken(String ref);

	/**
	 * genNextOtp takes the same arguments as the four-argument genOtp, and the no-pin
	 * implementation here handles both the same way except for the inherited method it calls.
	 */
	public abstract VTOtp genNextOtp(String ref, String actUid,
			String challenge, TokenType tokenType);

	public abstract VTOtp genOtp(String ref, String actUid,
			String challenge);

	public abstract VTOtp genOtp(String ref, String actUid,
			String challenge, TokenType tokenType);

	public abstract VTReport getAppReport(int reportId);

	public abstract VTToken getToken(String ref);

	public abstract VTParam getTokenOATHParam(String ref,
			OATHParamEnum param);

	public abstract VTUtils getVinTokenSDKUtils();

	public abstract VTArray listTokens(TokenType tokenType);

	public abstract VTToken registerToken(String data,
			String actUid);

	public abstract VTToken registerToken(String data, String actUid,
			String appData);

	/**
	 * In the no-pin implementation, an empty actUid on this overload makes the SDK generate and
	 * keep the pin itself.
	 */
	public abstract VTToken registerToken(String data, String actUid,
			String deviceId, String serial, Map extras, String appData);

	public abstract VTToken registerTokenByUri(String uri, String actUid);

	public abstract VTToken setTokenDesc(String ref, String description);

	public abstract VTRC setTokenOATHParam(String ref,
			OATHParamEnum param, String newVal);

}
