/*
 * Lets callers use a token without supplying a pin. When actUid is empty, a generated password of
 * configurable length is registered as the token's pin, saved in a TokenInfoStore under the token
 * serial, and the stored token is marked as not using a pin. Later OTP calls with an empty pin
 * read that password back and pass it to the inherited logic. When renewal is enabled, each
 * successful OTP is followed by changePassword(ref, null, null) to rotate the password. Calls with
 * a non-empty pin go to the inherited behaviour, and init must run first because every public
 * operation here checks the initialized flag.
 */
package com.zenbetra.vinaccess.vintoken.sdk;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.PasswordGenerator;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.PasswordPolicy;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.PasswordPolicyBuilder;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.PinEntity;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.StoredToken;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.StringUtils2;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenAlreadyExistsException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenInfoStore;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenMetadata;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenPersistenceException;
import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.STCore;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTOtp;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTToken;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VinTokenSDKNoPinImpl extends VinTokenSDKImpl {
	
	// Logger
	final private static Logger LOGGER = LoggerFactory.getLogger(VinTokenSDKNoPinImpl.class);
	
	// Config keys
	final private static String PASS_LENGTH_KEY = "com.zenbetra.vinaccess.vintoken.cfg.pass.length";
	/**
	 * Length given to the password policy when the config has no value for PASS_LENGTH_KEY.
	 */
	final private static int DEFAULT_PASS_LENGTH = 32;
	final private static String PASS_RENEWAL_KEY = "com.zenbetra.vinaccess.vintoken.cfg.pass.renovation.enabled";
	/**
	 * Rotation after OTP generation stays off unless the config enables it.
	 */
	final private static boolean DEFAULT_RENEWAL_ENABLED = false;
	
	// Members used for PIN management
	private TokenInfoStore tokenInfoStore;
	/**
	 * Both are read in init: passLength feeds createPinInfo, and renewalEnabled is checked after
	 * each successful OTP.
	 */
	private int passLength;
	private boolean renewalEnabled;
	
	/**
	 * Builds a fresh policy and generator on every call from the configured length and returns a
	 * new password entity.
	 */
	private PinEntity createPinInfo() {
		PasswordPolicy policy = new PasswordPolicyBuilder().withLength(passLength).build();
		PasswordGenerator generator = new PasswordGenerator(policy);

		return generator.generate();
	}
	
	/**
	 * Works out which pin to hand to the inherited logic. A supplied pin must be allowed for this
	 * token (2010 if it was created with a dynamic pin) and must match its stored CRC (2012); it
	 * is then returned as is. An empty pin requires a token not created with a static pin (2011)
	 * and saved info for it (3502), and the saved value is returned.
	 */
	private String resolvePin(StoredToken aToken, String pin) throws TokenAlreadyExistsException {
		LOGGER.trace("Checking current token [" + aToken.getDisplayName() + "] private info...");
		
		String resolvedPin;
		
		// If a pin is given...
		if (!StringUtils2.isNullOrEmpty(pin)) {
			if (!TokenMetadata.canUsePin(aToken, pin)) {
				throw new TokenAlreadyExistsException(2010, "The token [" + aToken.getDisplayName() + "] was created with dynamic pin.");
			}
			
			if (!TokenMetadata.matchesPinCrc(aToken, pin)) {
				throw new TokenAlreadyExistsException(2012, "The pin originaly provided is not the same than the one passed by parameter: " + aToken.toString());
			}
			
			resolvedPin = pin;	
		}
		
		// If no pin is given... 
		else {
			if (!TokenMetadata.canUseUuid(aToken, pin)) {
				throw new TokenAlreadyExistsException(2011, "The token [" + aToken.getDisplayName() + "] was created with static pin.");
			}
			
			if (!tokenInfoStore.hasTokenInfo(aToken.getDisplayName())) {
				throw new TokenAlreadyExistsException(3502, "Token Info associed with token [" + aToken.getDisplayName() + "] does not exist.");			
			}
			
			PinEntity tokenPrivateInfo = tokenInfoStore.getTokenInfo(aToken.getDisplayName());
			resolvedPin = tokenPrivateInfo.getValue();
		}
		
		return resolvedPin;	
	}
	
	/**
	 * Saves the generated password under the new serial. If saving fails, the token just
	 * registered is removed through the base deleteToken, which skips this class's deletion of
	 * info that was never stored, and the error is rethrown.
	 */
	private void storePinInfo(PinEntity aPin, String serial) throws TokenAlreadyExistsException  {
		try {
			tokenInfoStore.storeTokenInfo(serial, aPin);
		}
		// If token info can't be stored, the token itself must be deleted
		catch (TokenAlreadyExistsException e) {
			LOGGER.error("Error storing info associated to token [" + serial + "]: " + e.getMessage());
			VTRC result = super.deleteToken(serial);
			if (!result.isOk()) {
				LOGGER.warn("Error deleting token [" + serial + "]");
			}
			
			throw e;
		}
		
		// Reached only when the store succeeds, because the failure path rethrows first.
		aPin.clear();
	}
	
	/**
	 * Marks the stored token as not using a pin and saves it. If the token can't be read back or
	 * saved, this class's deleteToken removes both the token and its info before the error is
	 * thrown.
	 */
	private void disablePinDependency(String serial) throws TokenPersistenceException {
		StoredToken storedToken = tokenStore.getToken(serial);
		if (storedToken == null) {
			deleteToken(serial);
			throw new TokenPersistenceException(2001, "Could not get token to manage its pin no dependency");
		}
		
		storedToken.setUsePin(false);
		try {
			tokenStore.updateToken(storedToken);
		} catch (TokenPersistenceException e) {
			deleteToken(serial);
			throw e;
		}	
	}		
	
	/**
	 * Trace output only; a persistence failure is logged and swallowed so it does not change the
	 * registration result.
	 */
	private void logTokenInfo(String serial) {
		try {
			StoredToken token = tokenStore.getToken(serial);
			LOGGER.trace(token.toString());
		} catch (TokenPersistenceException e) {
			LOGGER.warn("Could not log token info: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Handles calls where either pin is empty. The current pin comes from resolvePin. When the new
	 * pin is empty, a fresh password is generated and stored before the update, and the previous
	 * info is kept for rollback. For example, renewal calls this with both pins null: the stored
	 * password becomes the current pin, a new one replaces it in the store, and updatePassword
	 * moves the token to it. A missing token gives 2002 and a failed store gives 3501.
	 */
	@Override
	public VTRC changePassword(String aRef, String aActuid, String aNewUid) {
		
		if (!this.initialized) {
			return VTRC.getRcErrNotInited();
		}
		
		// If a pin was given just apply common logic
		if (!StringUtils2.isNullOrEmpty(aActuid) && !StringUtils2.isNullOrEmpty(aNewUid)) {
			return super.changePassword(aRef, aActuid, aNewUid);
		}
		
		// Check if current pin is a dynamic one
		StoredToken storedToken;
		try {
			storedToken = tokenStore.getToken(aRef);
		} catch (TokenPersistenceException e) {
			return new VTRC(e);
		}
		if (storedToken == null) {
			return new VTRC(2002, "Token not found.");
		}
		
		String resolvedActuid;
		try {
			resolvedActuid = resolvePin(storedToken, aActuid);
		} catch (TokenAlreadyExistsException e) {
			return new VTRC(e);
		}
		
		// True when the caller supplied the new pin, so after success the stored generated
		// password no longer matches and is deleted. False means the new pin is the generated one
		// just stored.
		boolean replacePin;
		PinEntity oldPrivateInfo = null;
		if (StringUtils2.isNullOrEmpty(aNewUid)) {
			// If new pin is dynamic we call to super with new random pass
			PinEntity tokenPrivateInfo = createPinInfo();
			try {
				if (tokenInfoStore.hasTokenInfo(aRef)) {
					oldPrivateInfo = tokenInfoStore.getTokenInfo(aRef);
				}
				// The new password is saved before the token is updated; a failed update is undone
				// further down.
				tokenInfoStore.storeTokenInfo(aRef, tokenPrivateInfo);
				aNewUid = tokenPrivateInfo.getValue();
			} catch (TokenAlreadyExistsException e) {
				LOGGER.error("Could not store Token Info associed with token [" + aRef + "]", e);
				return new VTRC(3501, "Could not store Token Info associed with token [" + aRef + "]");
			}
			
			replacePin = false;
		}
		else {
			replacePin = true;
		}
		
		// Call to super implementation
		VTRC result = updatePassword(storedToken, resolvedActuid, aNewUid, replacePin);

		// If the update failed, put back the info matching the token's current pin
		if (!result.isOk() && !replacePin) {
			try {
				if (oldPrivateInfo != null) {
					tokenInfoStore.storeTokenInfo(aRef, oldPrivateInfo);
				} else {
					tokenInfoStore.deleteTokenInfo(aRef);
				}
			} catch (TokenAlreadyExistsException e) {
				LOGGER.warn("Could not restore Token Info associed with token [" + aRef + "]", e);
			}
		}

		// If all went OK delete old info
		if (result.isOk() && replacePin) {
			if (tokenInfoStore.hasTokenInfo(aRef)) {
				try {
					tokenInfoStore.deleteTokenInfo(aRef);
				} catch (TokenAlreadyExistsException e) {
					LOGGER.warn("Could no delete useless old token private info", e);
				}
			}
		}
		
		return result;		
	}
		
	/**
	 * Stored info is removed only after the base deletion succeeds; a failure there is only
	 * logged, so the returned result is always the base deletion's.
	 */
	@Override
	public VTRC deleteToken(String ref) {
		
		VTRC result = super.deleteToken(ref);		
		
		// If token was deleted, delete its info as well
		if (result.isOk()) {
			try {
				tokenInfoStore.deleteTokenInfo(ref);
			} catch (TokenAlreadyExistsException e) {
				LOGGER.warn("Coultnot delete info associated to token [" + ref + "]", e);
			}
		}
			
		return result;
	}	
	
	/**
	 * With an empty pin, reads the token's generated password from the store and passes it to the
	 * inherited genNextOtp.
	 */
	@Override	
	public VTOtp genNextOtp(String ref, String actuid,
			String challenge, TokenType tokenType) {

		if (!initialized) {
			return new VTOtp(VTRC.getRcErrNotInited(), null);
		}
		
		// A given pin goes through the common logic
		if (!StringUtils2.isNullOrEmpty(actuid)) {
			return super.genNextOtp(ref, actuid, challenge, tokenType);
		}
		
		// Recover stored token
		StoredToken aToken;
		try {
			aToken = tokenStore.getToken(ref);
		} catch (TokenPersistenceException e) {
			return new VTOtp(new VTRC(e), null);
		}
		// A token registered with a static pin can't be used without one and gets 2011.
		if (!TokenMetadata.canUseUuid(aToken, actuid)) {		
			return new VTOtp(new VTRC(2011, "The token [" + aToken.getDisplayName() + "] was created with static pin."), null);			
		}
		
		VTOtp finalResult;
		
		try {			
			PinEntity tokenPrivateInfo = tokenInfoStore.getTokenInfo(ref);
			String pin = tokenPrivateInfo.getValue();
			VTOtp result = super.genNextOtp(ref, pin, challenge, tokenType);		
			// Cleared right after the inherited call, before any renewal.
			tokenPrivateInfo.clear();
			
			if (result.isOk()) {
				// A successful OTP is followed by a rotation through changePassword with both pins
				// null. If that rotation fails, its error replaces the OTP result, so the caller
				// gets no OTP.
				if (renewalEnabled) {
					VTRC renewResult = changePassword(ref, null, null);
					if (!renewResult.isOk()) {
						result = new VTOtp(renewResult, null);
					}
				}			
			}		
			finalResult = result;
			
		} catch (TokenAlreadyExistsException e) {
			finalResult = new VTOtp(new VTRC(e), null);
		}
		
		return finalResult;
	}
	
	/**
	 * Same flow as genNextOtp, delegating to the inherited genOtp instead.
	 */
	@Override	
	public VTOtp genOtp(String ref, String actuid,
			String challenge, TokenType tokenType) {

		if (!initialized) {
			return new VTOtp(VTRC.getRcErrNotInited(), null);
		}
		
		// A given pin goes through the common logic
		if (!StringUtils2.isNullOrEmpty(actuid)) {
			return super.genOtp(ref, actuid, challenge, tokenType);
		}
		
		// Recover stored token
		StoredToken aToken;
		try {
			aToken = tokenStore.getToken(ref);
		} catch (TokenPersistenceException e) {
			return new VTOtp(new VTRC(e), null);
		}
		if (!TokenMetadata.canUseUuid(aToken, actuid)) {		
			return new VTOtp(new VTRC(2011, "The token [" + aToken.getDisplayName() + "] was created with static pin."), null);			
		}
		
		VTOtp finalResult;
		
		try {			
			PinEntity tokenPrivateInfo = tokenInfoStore.getTokenInfo(ref);
			String pin = tokenPrivateInfo.getValue();
			VTOtp result = super.genOtp(ref, pin, challenge, tokenType);		
			tokenPrivateInfo.clear();
			
			if (result.isOk()) {
				if (renewalEnabled) {
					VTRC renewResult = changePassword(ref, null, null);
					if (!renewResult.isOk()) {
						result = new VTOtp(renewResult, null);
					}
				}			
			}		
			finalResult = result;
			
		} catch (TokenAlreadyExistsException e) {
			finalResult = new VTOtp(new VTRC(e), null);
		}
		
		return finalResult;
	}
	
	/**
	 * Base initialization runs first and validates the config. Then the info store is built on the
	 * config's repository, and the password length and renewal flag are read with defaults of 32
	 * and false.
	 */
	@Override
	public void init(DeviceConfig conf, STCore aEngine) throws InitializationException {
		super.init(conf, aEngine);
		
		try {
			tokenInfoStore = new TokenInfoStore(conf.getRepository());
		} catch (TokenAlreadyExistsException e) {
			throw new InitializationException(e);
		}		
		passLength = conf.getInt(PASS_LENGTH_KEY, DEFAULT_PASS_LENGTH);
		renewalEnabled = conf.getBoolean(PASS_RENEWAL_KEY, DEFAULT_RENEWAL_ENABLED);
		LOGGER.trace("Pin renovation is {}", renewalEnabled ? "enabled" : "disabled");
	}
	
	/**
	 * A non-empty actUid gives plain inherited registration. Otherwise a generated password
	 * becomes the pin. After a successful registration, the password is stored under the returned
	 * serial, the token is marked as not using a pin, and its details are traced. If storing or
	 * marking fails, those helpers have already deleted the token, and the result becomes that
	 * error with null token data.
	 */
	@Override
	public VTToken registerToken(String data, String actUid, String deviceId,
			String serial, Map extras, String appData) {

		if (!this.initialized) {
			return new VTToken(VTRC.getRcErrNotInited(), null);
		}
		
		if (!StringUtils2.isNullOrEmpty(actUid)) {
			return super.registerToken(data, actUid, deviceId, serial, extras, appData);
		}
		
		PinEntity tokenPrivateInfo = createPinInfo();
		
		VTToken result = super.registerToken(data, tokenPrivateInfo.getValue(), deviceId, serial, extras, appData);
		if (result.isOk()) {
			try {
				// On failure the result keeps the failing code but null token data.
				storePinInfo(tokenPrivateInfo, result.serial);
				disablePinDependency(result.serial);
				logTokenInfo(result.serial);
			} catch (VinTokenException e) {
				result = new VTToken(new VTRC(e), null);
			}
		}
				
		return result;
	}
	
	@Override
	public VTToken registerTokenByUri(String uri, String actUid) {
		
		if (!this.initialized) {
			return new VTToken(VTRC.getRcErrNotInited(), null);
		}
		
		if (!StringUtils2.isNullOrEmpty(actUid)) {
			return super.registerTokenByUri(uri, actUid);
		}
		
		// Generated before registration; if registration fails, the result is returned as is and
		// nothing is stored.
		PinEntity tokenPrivateInfo = createPinInfo();
		
		// Same generated-pin flow as registerToken.
		VTToken result = super.registerTokenByUri(uri, tokenPrivateInfo.getValue());
		if (result.isOk()) {
			try {
				storePinInfo(tokenPrivateInfo, result.serial);
				disablePinDependency(result.serial);
				logTokenInfo(result.serial);
			} catch (VinTokenException e) {
				result = new VTToken(new VTRC(e), null);
			}
		}
				
		return result;
	}

}
