/*
 * Reads the 15- or 16-field token record that StoredToken.serialize writes and rebuilds a
 * StoredToken from it. It reuses the separator, field indexes and field decoders inherited through
 * LegacyTokenParser and TokenFieldParser. Input with no ';' is Base64-decoded first. The result is
 * then split, its field count checked, each field decoded, and the values copied into a fresh
 * token through its setters.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

public class ExtendedTokenParser extends LegacyTokenParser {

	/**
	 * Thirteen base fields plus digits and OATH params make 15, the least this format accepts, and
	 * a 16th field holds the extras. A 13- or 14-field string from the shorter format is rejected
	 * here, which keeps the two formats apart.
	 */
	private static final int MIN_FIELD_COUNT = INDEX_CREATED_AT + 3;
	
	private static final int INDEX_DIGITS = INDEX_CREATED_AT + 1;
	private static final int INDEX_OATH = INDEX_DIGITS + 1;
	private static final int INDEX_EXTRAS2 = INDEX_OATH + 1;
	
	@Override
	public StoredToken parse(String tokenData) throws TokenKeyFormatException, UnsupportedEncodingException {
		
		String decryptedData = tokenData;
		
		if (tokenData == null || tokenData.trim().length() == 0) {
			throw new TokenKeyFormatException(3001, "Null or empty token string representation.");
		}
		
		if (decryptedData.indexOf(FIELD_SEPARATOR) == -1) {
			decryptedData = Base64Codec.decode(tokenData);
		}
		
		// The -1 limit keeps trailing empty fields. A token serialized with no OATH params has an
		// empty last field, and it still splits into 15 fields rather than 14.
		String[] fields = decryptedData.split(FIELD_SEPARATOR, -1);
		
		if (fields.length < MIN_FIELD_COUNT || fields.length > MIN_FIELD_COUNT + 1) {
			throw new TokenKeyFormatException(3001, "Incorrect token string representation.");
		}
		
		TokenType type = TokenType.fromString(parseString(fields[INDEX_TYPE])); 
		TokenStatus status = TokenStatus.parseStatus(parseString(fields[INDEX_STATUS]));
		String name = parseString(fields[INDEX_NAME]);
		String account = parseString(Base64Codec.decode(fields[INDEX_ACCOUNT]));
		byte[] seed = parseBytes(fields[INDEX_SEED]);
		int seedLength = parseInt(fields[INDEX_SEED_LENGTH]);
        long counter = parseLong(fields[INDEX_COUNTER]);
        String appId = parseString(fields[INDEX_APP_ID]);
        boolean usePin = parseBoolean(fields[INDEX_USE_PIN]);
        boolean synced = parseBoolean(fields[INDEX_SYNCED]);
        Date createdAt = parseDate(fields[INDEX_CREATED_AT]);        
        Date lastUsed = parseDate(fields[INDEX_LAST_USED]);
        Date lastSynced = parseDate(fields[INDEX_LAST_SYNCED]);
        int digits = parseInt(fields[INDEX_DIGITS]);
        OathParams oathParams = OathParams.parse(fields[INDEX_OATH]);
        // An empty 16th field also yields null extras, because parseProperties returns null for
        // blank input.
        Properties extras = (fields.length == MIN_FIELD_COUNT + 1) ? parseProperties(fields[INDEX_EXTRAS2]) : null;
        
        StoredToken token = new StoredToken();
        
		token.setType(type);
		token.setStatus(status);
		token.setName(name);
		token.setAccount(account);
		token.setSeed(seed, seedLength);
		token.setCounter(counter);
		token.setAppId(appId);
		token.setUsePin(usePin);
		token.setSynced(synced); 
		token.setCreatedAt(createdAt);
		token.setLastUsed(lastUsed);
		token.setLastSynced(lastSynced);
		token.setExtras(extras);
		token.setOathParams(oathParams);
		token.setDigits(digits);
		
		return token;
	}	
}
