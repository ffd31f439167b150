/*
 * Builds a new StoredToken from a Token2. Its Base32 serial becomes the hex seed, its getUrl,
 * getVersion and getTimestamp values fill the OathParams, and a non-empty name is kept in extras
 * under ACCOUNTNAME.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Properties;

public class TokenFactory {
	
	private static final String ACCOUNT_NAME_KEY = "ACCOUNTNAME";
	
	private TokenFactory() {}

	private static OathParams buildOathParams(Token2 token2) {
		OathParams oathParams = new OathParams(); 
		
		String algo = token2.getUrl();
		if(!StringUtils2.isNullOrBlank(algo)){
			// For example, "SHA1" becomes "HmacSHA1"; a blank value is passed on unchanged.
			algo = prefixHmac(algo);
		}
		
		oathParams.setTotpCrypto(algo);
		oathParams.setTotpCodeDigits(token2.getVersion());
		oathParams.setTotpTimeStep(token2.getTimestamp());
		
		return oathParams;
	}
	
	public static StoredToken createToken(String storeId, String pin, String hdwId, String appId, Token2 token) throws TokenKeyException{
		byte[] decodedKey;
		try {
			decodedKey = Base32Codec.decode(token.getSerial());
		} catch (Base32Exception be) {
			throw new TokenKeyException(3610, "Error decoding key uri secret", be);
		}
		
		String key = CodecUtils.toHexWithCase(decodedKey, true);
		
        OathParams oathParams = buildOathParams(token);
        
        Properties extras = null;
		if (!StringUtils2.isNullOrEmpty(token.getName())) {
        	extras = new Properties();
        	extras.put(ACCOUNT_NAME_KEY, token.getName());
		}
        
		// Arguments go in by position: storeId fills the name slot, appId the account slot and the
		// issuer the appId slot. The token starts as created now, never used or synced, with
		// usePin true.
		return new StoredToken(token.getType(),
        						storeId,
        						appId,
        						key,
        						pin,
        						hdwId,
        						token.getIssuer(),
        						System.currentTimeMillis(),
        						0L,
        						0L,
        						true,
        						false,
        						oathParams,
        						extras
        						);
	}

	private static String prefixHmac(String s) {
		return s != null && s.trim().length() > 0 ? "Hmac".concat(s) : s;
	}
}
