/*
 * Immutable public view of a stored token: each field is filled once, either from a StoredToken or
 * by copying another TokenPub. The StoredToken constructor maps display name to serial, account to
 * description, the use-pin flag to needsPin and the synced flag to useQRCode, and derives the two
 * time steps through the private parse helpers. A null source in either constructor yields null
 * references and false flags.
 */
package com.zenbetra.vinaccess.vintoken.sdk.token;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.OcraSuite;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenValidationException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.StoredToken;
import com.zenbetra.vinaccess.vintoken.sdk.engine.otp.oath.OATHParamEnum;

import java.util.concurrent.TimeUnit;

public class TokenPub {

	public final TokenType type;

	public final String serial;
	
	public final String description;
	
	public final boolean needsPin;
	
	public final boolean useQRCode;
	
	public final Long totpTimeIncrement;
	
	public final Long chrotpTimeIncrement;
	
	public TokenPub(StoredToken tok) {
		if (tok != null) {
			this.type = tok.getType();
			this.serial = tok.getDisplayName();
			this.description = tok.getAccount();
			this.needsPin = tok.isUsePin();
			this.useQRCode = tok.isSynced();
			this.totpTimeIncrement = parseTotpTimeStep(tok);
			this.chrotpTimeIncrement = parseChrotpTimeStep(tok);
			
		} else {
			type = null;
			serial = null;
			description = null;
			needsPin = false;
			useQRCode = false;
			totpTimeIncrement = null;
			chrotpTimeIncrement = null;
		}
	}

	public TokenPub(TokenPub tokPub) {
		if (tokPub != null) {
			this.type = tokPub.type;
			this.serial = tokPub.serial;
			this.description = tokPub.description;
			this.needsPin = tokPub.needsPin;
			this.useQRCode = tokPub.useQRCode;
			this.totpTimeIncrement = tokPub.totpTimeIncrement;
			this.chrotpTimeIncrement = tokPub.chrotpTimeIncrement;
		} else {
			type = null;
			serial = null;
			description = null;
			needsPin = false;
			useQRCode = false;
			totpTimeIncrement = null;
			chrotpTimeIncrement = null;
		}
	}
	
	/**
	 * Returns the TOTP_TIME_STEP parameter as a Long, or null when parsing fails (Long.parseLong
	 * throws NumberFormatException on null or on text like "30s") or when the lookup throws
	 * TokenValidationException.
	 */
	private Long parseTotpTimeStep(StoredToken tok) {
		try {
			String tt = tok.getOathParam(OATHParamEnum.TOTP_TIME_STEP);
			return Long.parseLong(tt);
				
		} catch (NumberFormatException nex) {
			
		} catch (TokenValidationException tvex) {}
		return null;
	}
	
	private Long parseChrotpTimeStep(StoredToken tok) {
		try {
			String ocraSuiteStr = tok
					.getOathParam(OATHParamEnum.OCRA_SUITE);
			OcraSuite ocraSuite = new OcraSuite(ocraSuiteStr);

			// Only a positive timestamp with a known unit is converted to seconds, e.g. value 2 in
			// TimeUnit.MINUTES gives 120; otherwise null is returned.
			if (ocraSuite.getTimestampValue() > 0
					&& ocraSuite.getTimeUnit() != null)
				return TimeUnit.SECONDS.convert(
						ocraSuite.getTimestampValue(), ocraSuite.getTimeUnit());
		} catch (TokenValidationException e) {
			
		}
		
		return null;
	}

	public String toString() {
		return serial;
	}
}
