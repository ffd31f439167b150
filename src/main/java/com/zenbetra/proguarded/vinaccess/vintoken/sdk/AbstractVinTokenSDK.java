package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDK;
import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.STCore;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTArray;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTOtp;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTReport;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTToken;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTUtils;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of the {@link VinTokenSDK} interface.
 * 
 * The initialization process has been split into configuration ({@link AbstractVinTokenSDK#configure(DeviceConfig) configure}) and startup ({@link AbstractVinTokenSDK#init(DeviceConfig, STCore) init})
 * 
 */
public abstract class AbstractVinTokenSDK implements VinTokenSDK {

	private static final Logger log = LoggerFactory.getLogger(AbstractVinTokenSDK.class);
	
	/** device configuration instance */
	protected DeviceConfig deviceConfig;
	/** the STCore engine used to enroll tokens and generate OTPs */
	protected STCore core;
	/** reference to the implementation of the {@link TokenStore} to be used */
	protected TokenStore tokenStore;
	/** provider of the application scope status report */
	protected ReportProvider reportProvider;
	
	/**
	 * Set by subclasses during init; every public operation checks it first and returns the
	 * not-initialized code while it is false, so no store or core access happens before startup.
	 */
	protected boolean initialized = false;
	
	
	/** 
	 * Configure the SDK with the specified {@link DeviceConfig device configuration} 
	 * 
	 * @param deviceConfig
	 * @throws InitializationException
	 */
	protected abstract void configure(DeviceConfig deviceConfig) throws InitializationException;
	
	/**
	 * This method initializes the SDK.
	 *
	 * @param deviceConfig the configurable details used by the SDK
	 * @param core the STCore implementation
	 * @throws InitializationException when a problem occurs during the initialization
	 */
	public abstract void init(DeviceConfig deviceConfig, STCore core) throws InitializationException;

	/**
	 * This method changes the password of a token already enrolled on the device. 
	 * The token is re-encrypted with the new pin, which will be needed from now on.
	 * 
	 * @param tokenRef Token unique reference
	 * @param pin Current token password
	 * @param newPin The new token password
	 * @return VTRC instance with the response code.
	 */
	@Override
	public VTRC changePassword(String tokenRef, String pin, String newPin){
		if (!initialized) {
			return VTRC.getRcErrNotInited();
		}
		
		StoredToken token;
		
		// Validation order decides which 1003 message is returned: reference first, then current
		// pin, then new pin. Whitespace-only values count as empty.
		if(tokenRef != null && tokenRef.trim().length() > 0){
			if(pin != null && pin.trim().length() > 0){
				if(newPin != null && newPin.trim().length() > 0){
					try {
						token = tokenStore.getToken(tokenRef);
					} catch (TokenPersistenceException e) {
						return new VTRC(e);
					}
					if(token == null){
						return new VTRC(2002, "Token not found.");
					}
					// The two metadata checks run before any re-encryption, so a token created
					// with dynamic pin reports 2010 even when the pin is also wrong.
					if (!TokenMetadata.canUseUuid(token, pin)) {
						return new VTRC(2010, "The token [" + token.getDisplayName() + "] was created with dynamic pin.");
					}
					
					if(!TokenMetadata.matchesPinCrc(token, pin)){
						return new VTRC(2012,"The pin originaly provided is not the same than the one passed by parameter");
					}
					
					// Passing true marks the token as pin-protected after resealing; callers that
					// reset a token without a pin can pass false.
					return updatePassword(token, pin, newPin, true);
				}else{
					return new VTRC(1003,"Invalid new pin. It can not be null or empty");
				}
			}else{
				return new VTRC(1003,"Invalid pin. It can not be null or empty");
				
			}
		}else{
			return new VTRC(1003,"Invalid token reference. It can not be null or empty");
		}
	}
	
	/**
     * This method deletes a stored token in the device.
     * @param tokenRef Token unique reference
     * @return VTRC instance with the response code.
     */
	@Override
	public VTRC deleteToken(String tokenRef){
		if (!initialized) {
			return VTRC.getRcErrNotInited();
		}
		
		if(tokenRef != null && tokenRef.trim().length() > 0){		
			// Starts as the unknown-error code; it is overwritten on every path below, so it is
			// only returned if that changes.
			VTRC rc = VTRC.getRcErrUnk();
			try {
				if(tokenStore.deleteToken(tokenRef)){
					rc = VTRC.getRcOK();				
				}else{
					rc = new VTRC(2002, "Could not delete token: not found");
				}
			} catch (TokenPersistenceException e) {
				log.debug("Error deleting token.", e);
				rc = new VTRC(e);
			}
			return rc;
		}else{
			return new VTRC(1003,"Invalid token reference. It can not be null or empty");
			
		}
		
	}
	
    /**
     * This method generates the next OTP of a token that is not of HOTP type.
     *
     * @param tokenRef Token unique reference
     * @param pin Token Password
     * @param otpInput Challenge to generate OTP in Challenge/Response Mode
     * @param type requested OTP type, must not be HOTP
     * @return VTOtp instance with the response code
     * and OTP info if successful.
     */
	@Override
	public VTOtp genNextOtp(String tokenRef, String pin, String otpInput, TokenType type){
		if (!initialized) {
			return new VTOtp(VTRC.getRcErrNotInited(), null);
		}
		
		StoredToken token;
		VTRC rc;

		String serial = null;
		
		if(tokenRef != null && tokenRef.trim().length() > 0){
			rc = VTRC.getRcErrUnk();
			try {
				token = tokenStore.getToken(tokenRef);
			} catch (TokenPersistenceException e) {
				return new VTOtp(new VTRC(e), null);
			}
			if(token == null){
				return new VTOtp(new VTRC(2002,"Token not found."),null);
			}
			if(!TokenMetadata.canUseUuid(token, pin)){
				return new VTOtp(new VTRC(2010, "The token [" + token.getDisplayName() + "] was created with dynamic pin."),null);
			}
			
			if(!TokenMetadata.matchesPinCrc(token, pin)){
				return new VTOtp(new VTRC(2012,"The pin originaly provided is not the same than the one passed by parameter"),null);
			}
			
			// The HOTP check covers both the stored token type and the requested type; a null
			// requested type passes when the stored token is not HOTP.
			if(token.getType()!=TokenType.HOTP  && (type == null || type != TokenType.HOTP)){
				try {
					// The extra argument 1 is what separates this from genOtp; its meaning is
					// decided by the core.
					serial = core.generateOtp(token, pin, otpInput, type, 1);
					
					// A blank OTP from the core is reported as 3302, but the blank value is still
					// returned in the VTOtp alongside the error code.
					if(serial != null && serial.trim().length()!=0){
						rc = VTRC.getRcOK();
					}else{
						rc = new VTRC(3302, "Internal error: empty otp generated");
					}	
				} catch (VinTokenException e) {
					rc = new VTRC(e);
				}
				return new VTOtp(rc, serial);
				
			}else{
				return new VTOtp(new VTRC(3301, "The token must be TOTP or CHROTP type"), null);
			}
			
		}else{
			return new VTOtp(new VTRC(1003,"Invalid token reference. It can not be null or empty"), null);
		}
	}
	
	/**
     * This method calls genOtp with a TOKEN_TYPE=null.
     * @see AbstractVinTokenSDK#genOtp(String, String, String, TokenType) 
     */
	@Override
	public VTOtp genOtp(String tokenRef, String pin, String otpInput){
		return genOtp(tokenRef, pin, otpInput, null);
	}
	
    /**
     * This method generates an OTP for the token.
     *
     * @param tokenRef Token unique reference
     * @param pin Token password
     * @param otpInput Challenge to generate OTP in Challenge/Response Mode
     * @param type requested OTP type
     * @return VTOtp instance with the response code
     * and OTP info if successful.
     */
	@Override
	public VTOtp genOtp(String tokenRef, String pin, String otpInput, TokenType type){
		if (!initialized) {
			return new VTOtp(VTRC.getRcErrNotInited(), null);
		}
		
		StoredToken token;
		VTRC rc;

		String serial = null;
		
		if(tokenRef != null && tokenRef.trim().length() > 0){
			rc = VTRC.getRcErrUnk();
			try {
				token = tokenStore.getToken(tokenRef);
			} catch (TokenPersistenceException e) {
				return new VTOtp(new VTRC(e), null);
			}
			if(token == null){
				return new VTOtp(new VTRC(2002, "Token not found."),null);
			}
			if(!TokenMetadata.canUseUuid(token, pin)){
				return new VTOtp(new VTRC(2010, "The token [" + token.getDisplayName() + "] was created with dynamic pin."),null);
			}
			
			if(!TokenMetadata.matchesPinCrc(token, pin)){
				return new VTOtp(new VTRC(2012,"The pin originaly provided is not the same than the one passed by parameter"),null);
			}
			
			try {
				// Unlike genNextOtp, no token-type check is made here; any type is handed to the
				// core, which decides what a null type means.
				serial = core.generateOtp(token, pin, otpInput, type);
				
				if(serial != null && serial.trim().length()!=0){
					rc = VTRC.getRcOK();
				}else{
					rc = new VTRC(3302, "Internal error: empty otp generated");
				}	
			} catch (VinTokenException e) {
				rc = new VTRC(e);
			}
			return new VTOtp(rc, serial);
			
		}else{
			return new VTOtp(new VTRC(1003,"Invalid token reference. It can not be null or empty"), null);
		}
	}
	
    /**
     * This method obtains the application-scoped report.
     * @param option report options
     * @return VTReport instance with the response code
     * and report info if successful.
     */
	@Override
	public VTReport getAppReport(int option){
		if (!initialized) {
			return new VTReport(VTRC.getRcErrNotInited(), null);
		}
		
		AppReport report = null;
		VTRC rc = VTRC.getRcErrUnk();

		try {
			// Only RegistrationConflictException is caught; any other exception from the provider
			// propagates to the caller.
			report = reportProvider.getReport(option);
			rc = VTRC.getRcOK();
		} catch (RegistrationConflictException e) {
			rc = new VTRC(e);
		}
		
		return new VTReport(rc, report);
	}
	
	/**
     * This method gets a user-application token by ref.
     * @param tokenRef Token unique reference
     * @return VTToken instance with the response code
     * and {@link TokenPub token} info if successful.
     */
	@Override
	public VTToken getToken(String tokenRef){
		if (!initialized) {
			return new VTToken(VTRC.getRcErrNotInited(), null);
		}
		
		TokenPub token;
		VTRC rc;

		if(tokenRef != null && tokenRef.trim().length() > 0){
			rc = VTRC.getRcErrUnk();
			try {
				// A missing token is not an exception from the store; it comes back as null and is
				// mapped to 2002 below.
				token = tokenStore.getPublicToken(tokenRef);
			} catch (TokenPersistenceException e) {
				return new VTToken(new VTRC(e), null);
			}
			
			if(token != null){
				rc = VTRC.getRcOK();				
			}else{
				rc = new VTRC(2002, "Could not retrieve token: not found.");
			}
			return new VTToken(rc, token);
		}else{
			return new VTToken(new VTRC(1003,"Invalid token reference. It can not be null or empty"), null);
		}
	}
	
	/**
     * This method gets the SDK utils.
     * 
     * @return VTUtil instance with the response code
     * and utils info if successful.
     */
	@Override
	public VTUtils getVinTokenSDKUtils(){
		if (!initialized) {
			return new VTUtils(VTRC.getRcErrNotInited(), null);
		}
		
		RemainingTimeCalculator timeCalculator = new RemainingTimeCalculator(deviceConfig);
			
		return new VTUtils(VTRC.getRcOK(), timeCalculator);
	}
	
	/**
     * This method gets all the Tokens registered on the device for the specific application.
     * 
     * All returned Tokens are public instances.
     * 
     * @param type the token type to filter by, or null for all types
     * @return VTArray instance with the response code
     * and array of {@link TokenPub public tokens} if successful.
     */
	@Override
	public VTArray listTokens(TokenType type){
		if (!initialized) {
			return new VTArray(VTRC.getRcErrNotInited(), null);
		}
		
		List<TokenPub> tokens;
		VTRC rc = VTRC.getRcErrUnk();
		try {
			tokens = tokenStore.getPublicTokens(type);
		} catch (TokenPersistenceException e) {
			return new VTArray(new VTRC(e), null);
		}
		// An empty result is reported as 2003 rather than OK, but the empty list is still returned
		// with it.
		if(tokens == null || tokens.isEmpty()){
			rc = new VTRC(2003, "No tokens found.");
		}else{
			rc = VTRC.getRcOK();
		}
		
		// The cast holds because TokenStore.getPublicTokens builds an ArrayList; a store returning
		// another List type would throw ClassCastException here.
		return new VTArray(rc, (ArrayList<TokenPub>) tokens);
	}
	
    /**
     * This method pairs an end-user identity with a service on the same device,
     * using an authentication Uri.
     *
     * @param tokenUri the token uri
     * @param pin    the token's pin to be set
     * @return VTToken instance with the response code
     * and {@link TokenPub token} info if successful.
     * */ 
	@Override
	public VTToken registerTokenByUri(String tokenUri, String pin){
		if (!initialized) {
			return new VTToken(VTRC.getRcErrNotInited(), null);
		}
		
		TokenPub pubToken = null;
		VTRC rc;
		
		if (tokenUri != null && tokenUri.trim().length() > 0) {
			rc = VTRC.getRcErrUnk();
			try {

				pubToken = core.authenticate(tokenUri, pin);
				rc = VTRC.getRcOK();

			} catch (TokenPersistenceException e) {

				// Second code detail: 1 when the persistence exception has no cause, 2 when the
				// cause is a TokenStoreException, 0 for any other cause.
				int pStore = 0;
				if (e.getCause() == null) {
					pStore = 1;
				} else if (e.getCause() instanceof TokenStoreException) {
					pStore = 2;
				}
				// This catch must stay before the VinTokenException catch so persistence failures
				// get code 3152 rather than the generic mapping.
				rc = new VTRC(3152, pStore, e.getMessage());
			    
			} catch (VinTokenException e) {

				rc = new VTRC(e);
				
			}

		} else {
			// Detail 5 marks an invalid uri, while registerToken uses 3 for an invalid authcode
			// under the same 3112 code.
			rc = new VTRC(3112, 5, "Invalid uri. It can not be null or empty");
		}
		
		return new VTToken(rc, pubToken);
	}
	
	
	/**
     * This method pairs an end-user identity with a service on the same device,
     * using an authentication code issued by the service.
     *
     * <p>Convenience method that calls the overloaded method with null for the remaining parameters</p>
     *
     * @param authCode the authcode
     * @param pin	   the token's pin
     * @return VTToken instance with the response code
     * and {@link TokenPub token} info if successful.
     * @see AbstractVinTokenSDK#registerToken(String, String, String, String, Map, String)
     */
	@Override
	public VTToken registerToken(String authCode, String pin){
		return registerToken(authCode, pin, null, null, null, null);
	}
	
	
	/**
	 * This method pairs an end-user identity with a service on the same device,
	 * using an authentication code issued by the service.
	 *
	 * <p>Convenience method that calls the overloaded method with null for the remaining parameters</p>
	 *
	 * @param authCode the authcode
	 * @param pin	   the token's pin
	 * @param appData  application data sent with the enroll request
	 * @return VTToken instance with the response code
	 * and {@link TokenPub token} info if successful.
	 * @see AbstractVinTokenSDK#registerToken(String, String, String, String, Map, String)
	 */
	@Override
	public VTToken registerToken(String authCode, String pin, String appData){
		return registerToken(authCode, pin, null, null, null, appData);
	}
	
	
	/**
     * This method pairs an end-user identity with a service on the same device,
     * using an authentication code issued by the service.
     *
     * @param authCode the authentication code
     * @param pin	   the token's pin
     * @param deviceId the device id sent with the enroll request
     * @param serial   the serial sent with the enroll request
     * @param extras   extra parameters added to the enroll request
     * @param appData  application data sent with the enroll request
     * @return VTToken instance with the response code
     * and {@link TokenPub token} info if successful.
     * */ 
	@Override
	public VTToken registerToken(String authCode, String pin,
			String deviceId, String serial, Map extras, String appData) {
		if (!initialized) {
			return new VTToken(VTRC.getRcErrNotInited(), null);
		}
		
		TokenPub pubToken = null;
		VTRC rc;
		
		if (authCode != null && authCode.trim().length() > 0) {
			// Auth codes are upper-cased before enrolling, so they are matched case-insensitively;
			// for example, "ab12" is sent as "AB12".
			authCode = authCode.toUpperCase();
			rc = VTRC.getRcErrUnk();
			
			try {
				
				pubToken = core.enroll(authCode, pin, appData, deviceId, serial, extras);
				rc = VTRC.getRcOK();

			} catch (TokenPersistenceException e) {
				
				int pStore = 0;
				if(e.getCause() == null){
					pStore = 1;
				}else if(e.getCause() instanceof TokenStoreException){
					pStore = 2;
				}
				rc = new VTRC(3152, pStore, e.getMessage());
			    
			} catch (VinTokenException e) {

				rc = new VTRC(e);
				
			}	
		} else {
			rc = new VTRC(3112, 3, "Invalid authcode. It can not be null or empty");
		}
		
		return new VTToken(rc, pubToken);
	}
	
	/**
     * This method changes only the description of the token
     * @param tokenRef Token unique reference
     * @param tokenDesc Token's description
     * @return VTToken instance with the response code
     * and {@link TokenPub token} info if successful.
     */
	@Override
	public VTToken setTokenDesc(String tokenRef, String tokenDesc){
		if (!initialized) {
			return new VTToken(VTRC.getRcErrNotInited(), null);
		}
		
		StoredToken token;
		TokenPub pubToken = null;
		VTRC rc;
		
		if(tokenRef != null && tokenRef.trim().length() > 0){
			if(tokenDesc != null && tokenDesc.trim().length() > 0){
				rc = VTRC.getRcErrUnk();
				try {
					token = tokenStore.getToken(tokenRef);
				} catch (TokenPersistenceException e) {
					return new VTToken(new VTRC(e), null);
				}
				if(token == null){
					return new VTToken(new VTRC(2002, "Token not found."),null);
				}
				try{
					// The description is written into the account field; no separate description
					// field is set.
					token.setAccount(tokenDesc);
					tokenStore.updateToken(token);
					rc = VTRC.getRcOK();
					// The public view is built only after the update succeeds; on failure,
					// pubToken stays null.
					pubToken = token.toTokenPub();
				}catch(VinTokenException e){
					log.debug("Error storing token.", e);
					rc = new VTRC(e);
				}
				
			}else{
				return new VTToken(new VTRC(1003,"Invalid token description. It can not be null or empty"), null);
			}				
		}else{
			return new VTToken(new VTRC(1003,"Invalid token reference. It can not be null or empty"), null);
		}
		
		return new VTToken(rc, pubToken);
	}
	
	/**
	 * Both pin-using callers run the dynamic-pin and pin-CRC checks before calling this method;
	 * only the device-id check happens here.
	 */
	protected VTRC updatePassword(StoredToken token, String oldPin, String newPin, boolean usePin) {
		VTRC rc = VTRC.getRcOK();
		log.debug("Updating password of token: "+token.toString());
		
		String uuid;
		try {
			uuid = deviceConfig.getDeviceId();
		} catch (DeviceConfigException e) {
			log.error("Error getting Device Info [{}]", e.getRc());
			return new VTRC(e);
		}
		
		// A different device id means the token was sealed on another device or under another id,
		// so resealing is refused with 2013 before anything is written.
		if (!TokenMetadata.matchesUuidCrc(token, uuid)) {
			return new VTRC(2013, "The Device Id obtained has different value");
		}
		
	    try {
			// Reseal, flag update and store run in this order; if the store fails, the in-memory
			// token is already resealed but the repository keeps the old version.
			token.reseal(oldPin, newPin, uuid);
			token.setUsePin(usePin);
			tokenStore.updateToken(token);
		} catch (TokenKeyFormatException e) {
		    log.error("Error encrypting token wih new password [{}, {}]", e.getMessage(), e.getRc());
		    rc = new VTRC(e);
		} catch (TokenPersistenceException e) {
		    log.error("Error storing token [{}, {}]", e.getMessage(), e.getRc());
		    rc = new VTRC(e);
		}
			
		return rc;
		
	}
	
}
