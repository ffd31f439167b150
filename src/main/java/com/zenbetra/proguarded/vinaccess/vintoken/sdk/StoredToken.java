/*
 * Holds one token's settings and its encrypted seed, and turns them into the Base64 record that
 * ExtendedTokenParser reads back. The seed is padded with random bytes to a multiple of 16 and
 * wrapped in one AES/CBC layer per key. Layers are applied in the given key order and removed in
 * reverse, and seedLength is kept so the padding can be cut off again. The constructors encrypt
 * the seed under the PIN and hardware id, then have TokenMetadata record their CRCs and the SDK
 * version in extras, which serialize appends as an optional 16th field.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.engine.otp.oath.OATHParamEnum;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.security.SecureRandom;

public class StoredToken implements TokenSerializable {

	private static final int    FORMAT_VERSION               = 1;
	
	private static final String FIELD_SEPARATOR              = ";";
	private static final String PROPERTY_SEPARATOR           = ",";
	private static final String KEY_VALUE_SEPARATOR          = "=";
	
	/**
	 * Must match ExtendedTokenParser's 15-field minimum; the optional extras field is added after
	 * these.
	 */
	private static final int    FIELD_COUNT                  = 15;
	
	private static final int    FIELD_TYPE_INDEX             =  0;
	private static final int    FIELD_STATUS_INDEX           =  1;
	private static final int    FIELD_NAME_INDEX             =  2;
	private static final int    FIELD_ACCOUNT_INDEX          =  3;
	private static final int    FIELD_SEED_INDEX             =  4;
	private static final int    FIELD_SEED_LENGTH_INDEX      =  5;
	private static final int    FIELD_COUNTER_INDEX          =  6;
	private static final int    FIELD_APP_ID_INDEX           =  7;
	private static final int    FIELD_USE_PIN_INDEX          =  8;
	private static final int    FIELD_SYNCED_INDEX           =  9;
	private static final int    FIELD_LAST_USED_INDEX        = 10;
	private static final int    FIELD_LAST_SYNCED_INDEX      = 11;
	private static final int    FIELD_CREATED_AT_INDEX       = 12;
	/**
	 * Indexes 13 and 14 exist only in the extended format that ExtendedTokenParser reads.
	 */
	private static final int    FIELD_DIGITS_INDEX           = 13;
	private static final int    FIELD_OATH_INDEX             = 14;
	
	private TokenType           type;
	private TokenStatus         status;
	private String              name;
	private String              account;
	private byte[]              seed;
	/**
	 * Length of the seed before random padding; decrypt(pin, hdwId) uses it to trim the decrypted
	 * bytes.
	 */
	private int                 seedLength;
	private long                counter;
	private String              appId;
	private Properties          extras;
	private boolean             usePin;
	private boolean             synced;
	private Date                lastUsed;
	private Date                lastSynced;
	private Date                createdAt;
	private int                 digits; 
	private OathParams          oathParams;
	
	public StoredToken() {}
	
	public StoredToken(
			TokenType   type,
			String      name,
			String      account,
			String      seedKey,
			String      pin,
			String      uuid,
			String      appId,
			long        createdAt,
			long        lastUsed,
			long        lastSynced,
			boolean     usePin,
			boolean     synced,
			OathParams  oathParams
			) throws    TokenKeyFormatException {
		this.type   =   type;
		this.name   =       name;
		this.account        =       account;
		// Decodes the hex seed and encrypts it under pin and then uuid, which also sets
		// seedLength.
		setSeedFromString(seedKey, pin, uuid);
		this.appId   =      appId; 
		this.extras  =     (Properties) null;
		this.usePin  =     usePin; 
		this.synced  =     synced; 
		this.counter =     0L;
		this.status  =     TokenStatus.ACTIVE;
		this.createdAt     =       new Date(createdAt);
		this.lastUsed      =       new Date(lastUsed);
		this.lastSynced    =       new Date(lastSynced);
		this.digits        =       1;
		this.oathParams    =       oathParams;
		// Runs after encryption and writes the PIN and uuid CRCs plus the SDK version into extras.
		// As a result, extras is never null once a constructor finishes.
		TokenMetadata.storeCrcs(this, pin, uuid);
	}
	
	public StoredToken(
			TokenType type,
			String name,
			String account,
			String seedKey,
			String pin,
			String uuid,
			String appId,
			long createdAt,
			long lastUsed,
			long lastSynced,
			boolean usePin,
			boolean synced,
			OathParams oathParams,
			Properties extras
			) throws TokenKeyFormatException {
		
		this(type, name, account, seedKey, pin, uuid, appId, createdAt, lastUsed, lastSynced, usePin, synced, oathParams);
		
		// extras is already non-null from storeCrcs, so the given entries are merged into it. A
		// given key equal to PIN_CRC, UUID_CRC or SDK_VERSION replaces the stored value.
		if (extras != null && extras.isEmpty() == false) {
			this.extras.putAll(extras);
		}
	}
	
	/**
	 * Rounds up to the next multiple of blockSize. With 20 and 16 there are 4 left over and 12 to
	 * add, giving 32. For 32 the complement is 16, which is not below 16, so 32 stays; 0 stays 0.
	 */
	private static int roundUpToBlock(int messageLength, int blockSize) {
		int modulus = messageLength % blockSize;
		int complements = blockSize - modulus;
		
		return messageLength + (complements < blockSize ? complements : 0);
	}
	
	/**
	 * Pads once, then wraps one AES/CBC layer per key in argument order. NoPadding needs whole
	 * 16-byte blocks, which the padding step supplies.
	 */
	private static byte[] encryptLayers(byte[] clearBytes, String... keys) throws TokenStoreException {
		byte[] cipherBytes = applyRandomPadding(clearBytes);
		
		for (String key : keys) {
			cipherBytes = CryptoUtils.encrypt(cipherBytes, key, "AES/CBC/NoPadding");
		}
		
		return cipherBytes;
	}
	
	/**
	 * Fills the gap with random bytes rather than a fixed value, so only seedLength tells real
	 * seed bytes from padding. Input that is already a multiple of 16 is returned as the same
	 * array.
	 */
	private static byte[] applyRandomPadding(byte[] clearBytes) {
		int roundedUpMessageLength = roundUpToBlock(clearBytes.length, 16);
		
		if (roundedUpMessageLength != clearBytes.length) {
			byte[] paddedClearKey = new byte[roundedUpMessageLength];
			SecureRandom random = new SecureRandom();
			int randomPaddingLength = paddedClearKey.length - clearBytes.length;
			byte[] randomPadding = new byte[randomPaddingLength];
			random.nextBytes(randomPadding);
			
			System.arraycopy(clearBytes, 0, paddedClearKey, 0, clearBytes.length);
			System.arraycopy(randomPadding, 0, paddedClearKey, clearBytes.length, randomPaddingLength);
			
			return paddedClearKey;
		}
		
		return clearBytes;
	}
	
	/**
	 * Strips layers in reverse key order, so keys must be given in the order used at encryption:
	 * for (pin, hdwId) the hdwId layer comes off first. The result still carries any padding.
	 */
	private static byte[] decryptLayers(byte[] cipherBytes, String... keys) throws TokenStoreException {
		byte[] clearBytes = cipherBytes;
		
		for (int i = keys.length - 1; i >= 0; i--) {
			clearBytes = CryptoUtils.decrypt(clearBytes, keys[i], "AES/CBC/NoPadding");
		}
		
		return clearBytes;
	}

	@Override
	public String serialize() {
		
		// Each slot follows the FIELD_*_INDEX positions that the parsers read.
		String[] fields = new String[FIELD_COUNT];
		
		fields[FIELD_TYPE_INDEX] = this.type.name();
		fields[FIELD_STATUS_INDEX] = this.getStatus().name();
		fields[FIELD_NAME_INDEX] = this.name;
		// The account gets its own Base64 layer, and a null account is written as an empty field.
		fields[FIELD_ACCOUNT_INDEX] = account != null ? Base64Codec.encode(account) : "";
		fields[FIELD_SEED_INDEX] = CodecUtils.toHex(this.seed);
		fields[FIELD_SEED_LENGTH_INDEX] = Integer.toString(this.seedLength);
		fields[FIELD_COUNTER_INDEX] = Long.toString(this.counter);
		fields[FIELD_APP_ID_INDEX] = this.appId;
		fields[FIELD_USE_PIN_INDEX] = Boolean.toString(this.usePin);
		fields[FIELD_SYNCED_INDEX] = Boolean.toString(this.synced);
		// Null dates are written as 0, so after a round trip they come back as a Date at the epoch
		// rather than null.
		fields[FIELD_LAST_USED_INDEX] = this.lastUsed != null ? Long.toString(this.lastUsed.getTime()) : "0";
		fields[FIELD_LAST_SYNCED_INDEX] = this.lastSynced != null ? Long.toString(this.lastSynced.getTime()) : "0";     
		fields[FIELD_CREATED_AT_INDEX] = this.createdAt != null ? Long.toString(this.createdAt.getTime()): "0";
		fields[FIELD_DIGITS_INDEX] = Integer.toString(this.digits);
		fields[FIELD_OATH_INDEX] = this.oathParams != null ? this.oathParams.toRepositoryString() : "";
		
		TextBuilder builder = new TextBuilder();
        for (int i = 0; i < fields.length; i++) {
        	// The separator goes only before fields after the first. The first field is the type
        	// name, so the builder is non-empty from then on.
        	builder.appendIf(!builder.isEmpty(), FIELD_SEPARATOR).append(fields[i]);
        }
        
        if (this.getExtras() != null) {
	        TextBuilder propBuilder = new TextBuilder();
	        Properties properties = this.getExtras();
	        Enumeration<Object> keys = properties.keys(); 
	        while (keys.hasMoreElements()) {
	        	String key = (String)keys.nextElement();
	        	// Extras are written as key=value pairs joined by ','. parseProperties splits them
	        	// back at each ',' and at the first '=' of each pair.
	        	propBuilder.appendIf(!propBuilder.isEmpty(), PROPERTY_SEPARATOR).append(key + KEY_VALUE_SEPARATOR + properties.getProperty(key));
	        }

	        // The encoded extras become the 16th field, which ExtendedTokenParser accepts as
	        // optional.
	        builder.append(FIELD_SEPARATOR).append(propBuilder.toBase64());
        }
        
		// The parsers treat input with no ';' as this encoded form and decode it before splitting.
		return Base64Codec.encode(builder.toString());
	}

	public String getOathParam(OATHParamEnum oathpe) throws TokenValidationException {
		return this.getOathParams().getParam(oathpe);
	}

	public void setDigits(int n) {
		this.digits = n;
	}

	public void setCounter(long c) {
		this.counter = c;
	}
	public void setOathParams(OathParams oathParam) {
		this.oathParams = oathParam;
	}

	public void setStatus(TokenStatus status) {
		this.status = status;
	}

	/**
	 * Creates and keeps an OathParams on first use. getOathParams, by contrast, returns a fresh
	 * empty one without storing it.
	 */
	public void setOathParam(OATHParamEnum oathpe, String value) throws TokenValidationException {
		if (this.oathParams == null) {
			this.oathParams = new OathParams();
		}
		this.oathParams.setParam(oathpe, value);
	}

	public void setType(TokenType type) {
		this.type = type;
	}

	/**
	 * Hex decode failures surface as NumberFormatException and are rethrown as format errors with
	 * code 3001.
	 */
	public void setSeedFromString(String data, String pin, String uuid) throws TokenKeyFormatException {
		try {
			byte[] seed = CodecUtils.fromHex(data);
			setEncryptedSeed(seed, pin, uuid);
		} catch (NumberFormatException e) {
			throw new TokenKeyFormatException(3001, FORMAT_VERSION, "Invalid seed format: [" + data + "]", e);
		}
	}
	
	public void setCreatedAt(Date date) {
		this.createdAt = date;
	}

	public void setExtras(Properties extras) {
		this.extras = extras;
	}

	public void setUsePin(boolean usePin) {
		this.usePin = usePin;
	}

	public void setSeed(byte[] seed, int seedLength) {
		this.seed = seed;
		this.seedLength = seedLength;
	}
	
	/**
	 * One-key path used by reencrypt; it wraps a single layer and leaves seedLength as it was.
	 */
	public void setEncryptedSeed(byte[] decryptedSeed, String key) throws TokenKeyFormatException {
		try {
			this.seed = encryptLayers(decryptedSeed, key);
		} catch (TokenStoreException tse) {
			throw new TokenKeyFormatException(tse.getRc(), 2, tse.getMessage(), tse);
		}
	}
	
	/**
	 * Records the unpadded length before padding so decrypt(pin, hdwId) can later trim to it. For
	 * example, a 20-byte seed is stored as 32 bytes and cut back to 20.
	 */
	public void setEncryptedSeed(byte[] decryptedSeed, String key1, String key2) throws TokenKeyFormatException {
		try {
			this.seedLength = decryptedSeed.length;
			this.seed = encryptLayers(decryptedSeed, key1, key2);
		} catch (TokenStoreException tse) {
			throw new TokenKeyFormatException(tse.getRc(), 2, tse.getMessage(), tse);
		}
	}

	/**
	 * Removes only one layer and returns the bytes untrimmed, padding included.
	 */
	public byte[] decrypt(String key) throws TokenKeyFormatException {
		try {
			return decryptLayers(this.seed, key);
		} catch (TokenStoreException tse) {
			throw new TokenKeyFormatException(tse);
		}
	}

	public byte[] decrypt(String pin, String hdwId) throws TokenKeyFormatException {
		try {
			byte[] decryptedBytes = decryptLayers(this.seed, pin, hdwId);
			byte[] clearData = new byte[this.seedLength];
			// Copies the first seedLength bytes and drops the random padding that
			// applyRandomPadding added.
			System.arraycopy(decryptedBytes, 0, clearData, 0, this.seedLength);
			return clearData;
		} catch (TokenStoreException tse) {
			throw new TokenKeyFormatException(tse);
		}
	}

	@Override
	public String getFormatName() {
		return this.name;
	}

	public void setName(String displayName) {
		this.name = displayName;
	}

	/**
	 * Swaps the single pin layer for a single hdwId layer. The UUID CRC is refreshed only when the
	 * token already holds one.
	 */
	public void reencrypt(String pin, String hdwId) throws TokenKeyFormatException {
		byte[] key = decrypt(pin);
		setEncryptedSeed(key, hdwId);
		if (TokenMetadata.hasUuidCrc(this)) {
			TokenMetadata.storeUuid(this, hdwId);
		}
 	}

	/**
	 * Removes the oldPin and hdwId layers and wraps the seed again under newPin and hdwId. It
	 * refreshes the PIN CRC only if one was stored, then zeroes the clear seed copy.
	 */
	public void reseal(String oldPin, String newPin, String hdwId) throws TokenKeyFormatException {
        byte[] key = decrypt(oldPin, hdwId);
        setEncryptedSeed(key, newPin, hdwId);

        if (TokenMetadata.hasPinCrc(this)) {
            TokenMetadata.storePin(this, newPin);
        }

        Arrays.fill(key, (byte) 0);
    }

	public void setLastUsed(Date date) {
		this.lastUsed = date;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	public TokenPub toTokenPub() {
		return new TokenPub(this);
	}

	public void setAccount(String account) {
		this.account = account;	
	}

	public void setLastSynced(Date date) {
		this.lastSynced = date;
	}

	public TokenType getType() {
		return type;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public TokenStatus getStatus() {
		return this.status;
	}

	public String getDisplayName() {
		return this.name;
	}

	public String getAccount() {
		return this.account;
	}

	public long getCounter() {
		return this.counter;
	}

	public String getAppId() {
		return this.appId;
	}

	public boolean isUsePin() {
		return this.usePin;
	}

	public boolean isSynced() {
		return this.synced;
	}

	public Date getLastUsed() {
		return this.lastUsed;
	}

	public Date getLastSynced() {
		return this.lastSynced;
	}

	public Date getCreatedAt() {
		return this.createdAt;
	} 

	public Properties getExtras() {
		return this.extras;
	}

	public int getDigits() {
		return this.digits;
	}

	public OathParams getOathParams() {
		// Never returns null. With no stored params it hands back a new empty OathParams that is
		// not kept, so setters called on it are lost.
		return this.oathParams == null ? new OathParams() : this.oathParams;
	}

	public void markUsed() {
		this.lastUsed = new Date();
	}
	
	public void markSynced() {
		this.lastSynced = new Date();
	}
	
	@Override
	public String toString() {
		// createdAt must be set, since its time is read without a null check. Metadata entries are
		// shown only when they are present in extras.
		TextBuilder textBuilder = new TextBuilder(this.getDisplayName())
				.append(" [createdAt=" + CodecUtils.formatTimestamp(this.createdAt.getTime()))
                .appendIf(this.appId != null, ", appId=" + this.appId)
                .append(", usePin=" + this.usePin)
                .appendIf(TokenMetadata.hasPinCrc(this), ", PIN CRC=" + TokenMetadata.getPinCrc(this))
                .appendIf(TokenMetadata.hasUuidCrc(this), ", UUID CRC=" + TokenMetadata.getUuidCrc(this))
                .appendIf(TokenMetadata.hasUuidType(this), ", UUID TYPE=" + TokenMetadata.getUuidType(this))
                .appendIf(TokenMetadata.hasSdkVersion(this),  ", INSTALLED ON=" + TokenMetadata.getSdkVersion(this))
                .append(", oathParams= " + this.oathParams)
        .append("]");
            
       return textBuilder.toString();
    }

}
