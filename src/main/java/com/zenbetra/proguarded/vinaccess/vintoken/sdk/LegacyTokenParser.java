/*
 * Parses the shorter 13- or 14-field token record, which has no digit count or OATH params, into a
 * StoredToken. It defines the separator and field indexes that ExtendedTokenParser reuses.
 * Per-field decoding comes from TokenFieldParser, which throws TokenKeyFormatException on blank or
 * non-numeric values.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

public class LegacyTokenParser extends TokenFieldParser implements TokenParser {

	protected static final String FIELD_SEPARATOR = ";";

	protected static final int INDEX_TYPE = 0;
	protected static final int INDEX_STATUS = 1;
	protected static final int INDEX_NAME = 2;
	protected static final int INDEX_ACCOUNT = 3;
	protected static final int INDEX_SEED = 4;
	protected static final int INDEX_SEED_LENGTH = 5;
	protected static final int INDEX_COUNTER = 6;
	protected static final int INDEX_APP_ID = 7;
	protected static final int INDEX_USE_PIN = 8;
	protected static final int INDEX_SYNCED = 9;
	protected static final int INDEX_LAST_USED = 10;
	protected static final int INDEX_LAST_SYNCED = 11;
	/**
	 * Created-at sits after the last-used and last-synced fields, which is not the order in which
	 * the values are read below.
	 */
	protected static final int INDEX_CREATED_AT = 12;
	private static final int INDEX_EXTRAS = 13;
	
	private static final int MIN_FIELD_COUNT = 13;
	
	@Override
	public StoredToken parse(String tokenData) throws TokenKeyFormatException, UnsupportedEncodingException {
		
		String decryptedData = tokenData;
		
		if (tokenData == null || tokenData.trim().length() == 0) {
			throw new TokenKeyFormatException(3001, "Null or empty token string representation.");
		}

		// serialize returns the record Base64-encoded, so input with no ';' is taken to be that
		// form and decoded first. A plain multi-field string is split as it is.
		if (decryptedData.indexOf(FIELD_SEPARATOR) == -1) {
			decryptedData = Base64Codec.decode(tokenData);
		}
		
		// Without a limit, split drops trailing empty fields. A record whose extras field is empty
		// therefore arrives with 13 fields and is accepted as having no extras.
		String[] fields = decryptedData.split(FIELD_SEPARATOR);
		
		if (fields.length < MIN_FIELD_COUNT || fields.length > MIN_FIELD_COUNT + 1) {
			throw new TokenKeyFormatException(3001, "Incorrect token string representation.");
		}
		
		TokenType type = TokenType.fromString(parseString(fields[INDEX_TYPE])); 
		TokenStatus status = TokenStatus.parseStatus(parseString(fields[INDEX_STATUS]));
		String name = parseString(fields[INDEX_NAME]);
		// The account field carries its own Base64 layer inside the record, matching the encoding
		// serialize applies to it.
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
        Properties extras = (fields.length == MIN_FIELD_COUNT + 1) ? parseProperties(fields[INDEX_EXTRAS]) : null;
        
        StoredToken token = new StoredToken();
        
		token.setType(type);
		token.setStatus(status);
		token.setName(name);
		token.setAccount(account);
		// The seed stays encrypted exactly as stored, and seedLength records how many leading
		// bytes of the decrypted, padded seed are real.
		token.setSeed(seed, seedLength);
		token.setCounter(counter);
		token.setAppId(appId);
		token.setUsePin(usePin);
		token.setSynced(synced); 
		token.setCreatedAt(createdAt);
		token.setLastUsed(lastUsed);
		token.setLastSynced(lastSynced);
		token.setExtras(extras);
		
		return token;
	}	
	

}
