/*
 * The default SDK class named by the factory, adding OATH parameter access on top of the no-pin
 * behaviour. The getter reads a parameter from the stored token; the setter changes it on the
 * loaded token and saves it back. Both check, in order, initialization, a non-blank ref and a
 * non-null parameter (both 1003), and token existence (2002). They turn persistence or validation
 * exceptions into the returned result code.
 */
package com.zenbetra.vinaccess.vintoken.sdk;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.OathParamEntry;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.StoredToken;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenPersistenceException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenValidationException;
import com.zenbetra.vinaccess.vintoken.sdk.engine.otp.oath.OATHParamEnum;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTParam;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of the SDK.
 * 
 */
public class VinTokenSDKV2 extends VinTokenSDKNoPinImpl {


	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(VinTokenSDKV2.class);

	
	@Override
	public VTParam getTokenOATHParam(String ref, OATHParamEnum param) {
		if (!this.initialized) {
			return new VTParam(VTRC.getRcErrNotInited(), null);
		}
		VTRC rc = VTRC.getRcOK();
		OathParamEntry paramEntry = null;
		// A whitespace-only ref is treated as missing.
		if (ref != null && ref.trim().length() > 0) {
			if (param == null) {
				return new VTParam(new VTRC(1003,
						"Invalid OATH parameter. It can not be null"), paramEntry);
			}
			LOGGER.debug("Getting OATH Param [" + param + "] of token with id ["
					+ ref + "]");
			try {
				final StoredToken token = this.tokenStore.getToken(ref);
				if (token == null) {
					return new VTParam(new VTRC(
							2002, "Token with serial ["
									+ ref + "] not found"), paramEntry);
				}
				String value = token.getOathParam(param);
				paramEntry = new OathParamEntry(param, value);
			} catch (TokenPersistenceException e) {
				rc = new VTRC(e);
			} catch (TokenValidationException e) {
				rc = new VTRC(e);
			}
			// After an exception, paramEntry stays null and rc carries the error; otherwise rc
			// stays OK.
			return new VTParam(rc, paramEntry);
		} else {
			return new VTParam(new VTRC(1003,
					"Invalid token reference. It can not be null or empty"), paramEntry);
		}
	}

	@Override
	public VTRC setTokenOATHParam(String ref, OATHParamEnum oathParam,
			String newVal) {
		if (!this.initialized) {
			return VTRC.getRcErrNotInited();
		}
		VTRC rc = VTRC.getRcOK();
		// Same blank-ref rule as the getter.
		if (ref != null && ref.trim().length() > 0) {
			if (oathParam == null) {
				return new VTRC(1003,
						"Invalid OATH parameter. It can not be null");
			}
			LOGGER.debug("Setting OATH Param [" + oathParam + "] on token with id ["
					+ ref + "] and value [" + newVal + "]");
			try {
				final StoredToken token = this.tokenStore.getToken(ref);
				if (token == null) {
					return new VTRC(2002, "Token with serial ["
						+ ref + "] not found");
				}
				// The new value is persisted only by updateToken on the next line, which is not
				// reached if setOathParam throws.
				token.setOathParam(oathParam, newVal);
				this.tokenStore.updateToken(token);
			} catch (TokenPersistenceException e) {
				rc = new VTRC(e);
			} catch (TokenValidationException e) {
				rc = new VTRC(e);
			}
			return rc;
		} else {
			return new VTRC(1003,
					"Invalid token reference. It can not be null or empty");
		}
	}

}
