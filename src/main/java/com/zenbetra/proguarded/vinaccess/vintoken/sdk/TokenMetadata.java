/*
 * Keeps integrity and origin data for a StoredToken in its extras Properties: CRCs of the PIN and
 * hardware id, a UUID type and the SDK version that last wrote them. The store methods create the
 * Properties when absent and only add or overwrite entries. The match methods compare a fresh CRC
 * with the stored one. The canUse checks decide by usePin whether a PIN is expected, and tokens
 * with no SDK_VERSION entry pass them.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Properties;

public class TokenMetadata {

	private static final String PIN_CRC_KEY     = "PIN_CRC";
	private static final String UUID_CRC_KEY    = "UUID_CRC";
	private static final String UUID_TYPE_KEY   = "UUID_TYPE";
	private static final String SDK_VERSION_KEY = "SDK_VERSION";

	/**
	 * Helpers do not construct objects
	 */
	private TokenMetadata() {}

	/**
	 * Passes no PIN or hardware id, so only UUID_TYPE and SDK_VERSION are written.
	 */
	public static void storeUuidType(StoredToken token, int uuidType) {
		storeCrcsAndType(token, null, null, uuidType);
	}

	public static void storeUuid(StoredToken token, String hdwId) {
		storeCrcs(token, null, hdwId);
	}

	/**
	 * Null or empty values are skipped, so a stored CRC is never cleared here. SDK_VERSION is
	 * rewritten on every call, so storePin and storeUuid also refresh it.
	 */
	public static void storeCrcs(StoredToken token, String pin, String hdwId) {
		Properties properties = token.getExtras();

		if (properties == null) {
			properties = new Properties();
		}

		if (!StringUtils2.isNullOrEmpty(hdwId)) {
			properties.setProperty(UUID_CRC_KEY, CryptoUtils.crc(hdwId));
		}

		if (!StringUtils2.isNullOrEmpty(pin)) {
			properties.setProperty(PIN_CRC_KEY, CryptoUtils.crc(pin));
		}

		properties.setProperty(SDK_VERSION_KEY, VersionInfo.getVersionString());

		token.setExtras(properties);
	}

	public static void storeCrcsAndType(StoredToken token, String pin, String hdwId, int uuidType) {
		Properties properties = token.getExtras();

		if(properties == null){
			properties = new Properties();
		}

		if (!StringUtils2.isNullOrEmpty(hdwId)) {
			properties.setProperty(UUID_CRC_KEY, CryptoUtils.crc(hdwId));
		}

		if (!StringUtils2.isNullOrEmpty(pin)) {
			properties.setProperty(PIN_CRC_KEY, CryptoUtils.crc(pin));
		}

		// Does the same as storeCrcs but also records the UUID type as decimal text.
		properties.setProperty(UUID_TYPE_KEY, Integer.toString(uuidType));
		properties.setProperty(SDK_VERSION_KEY, VersionInfo.getVersionString());

		token.setExtras(properties);
	}

	public static boolean hasUuidCrc(StoredToken token) {
		return getUuidCrc(token) != null;
	}

	public static void storePin(StoredToken token, String pin) {
		storeCrcs(token, pin, null);
	}

	public static boolean hasPinCrc(StoredToken token) {
		return getPinCrc(token) != null;
	}

	/**
	 * A token without the stored CRC counts as a match, so checks pass for tokens that never
	 * recorded one.
	 */
	private static boolean matchesCrc(StoredToken token, String key, String crc) {
		String tokenCrc = getPropertyOr(token, key, null);

		if (tokenCrc == null) {
			return true;
		}

		return tokenCrc.equals(crc);
	}

	private static String getPropertyOr(StoredToken token, String key, String fallback) {
		Properties properties = token.getExtras();

		if(properties == null){
			return fallback;
		}

		return properties.getProperty(key, fallback);
	}

	public static boolean hasUuidType(StoredToken token) {
		return getUuidType(token) != null;
	}

	public static boolean matchesPinCrc(StoredToken token, String pin) {
		return matchesCrc(token, PIN_CRC_KEY, CryptoUtils.crc(pin));
	}

	public static boolean hasSdkVersion(StoredToken token) {
		return getSdkVersion(token) != null;
	}

	public static boolean matchesUuidCrc(StoredToken token, String hdwId) {
		return matchesCrc(token, UUID_CRC_KEY, CryptoUtils.crc(hdwId));
	}

	public static String getUuidCrc(StoredToken token) {
		return getPropertyOr(token, UUID_CRC_KEY, null);
	}

	/**
	 * returns true to support legacy token versions
	 * returns false if passed token uses a PIN but passed pin is null or empty
	 */
	public static boolean canUseUuid(StoredToken token, String pin) {

		if (token == null) {
			return true;
		}

		if (!hasSdkVersion(token)) {
			return true;
		}

		// For example, a PIN-using token with an empty pin gives false, while a token with usePin
		// false passes whatever pin is given.
		return !token.isUsePin() || !StringUtils2.isNullOrEmpty(pin);
	}

	public static String getPinCrc(StoredToken token) {
		return getPropertyOr(token, PIN_CRC_KEY, null);
	}

	/**
	 * returns true to support legacy token versions
	 * returns false if passed token does not use a PIN but a non-empty pin is passed
	 */
	public static boolean canUsePin(StoredToken token, String pin) {

		if (token == null) {
			return true;
		}

		if (!hasSdkVersion(token)) {
			return true;
		}

		// Mirror of canUseUuid: a token with usePin true passes any pin.
		return token.isUsePin() || StringUtils2.isNullOrEmpty(pin);
	}

	public static String getUuidType(StoredToken token) {
		return getPropertyOr(token, UUID_TYPE_KEY, null);
	}

	public static String getSdkVersion(StoredToken token) {
		return getPropertyOr(token, SDK_VERSION_KEY, null);
	}

	public static boolean isSdkVersionCurrent(StoredToken token) {
		String sdkVersion = getSdkVersion(token);

		// No recorded version counts as current; otherwise the stored text must equal the running
		// version, ignoring case.
		if (sdkVersion == null) {
			return true;
		}

		return sdkVersion.equalsIgnoreCase(VersionInfo.getVersionString());
	}
}
