/*
 * Keeps token data as strings in the app's private STORE_PREFS preferences, one preference key per
 * id, with the whole token map under the "tokens" key that getStorageKey gives the base class.
 * store and remove use commit, so each write is finished or reported failed before they return,
 * and a false result becomes TokenPersistenceException 2001. restart loads every token, re-seals
 * each one in memory, then writes them all back in one step.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The private repository: entries in the app's STORE_PREFS preferences, the tokens under one key.
 */
public class RepositoryImpl extends AbstractTokenRepository {

	private static final String TOKENS_KEY = "tokens";

	private final SharedPreferences prefs;

	private final String deviceId;

	public RepositoryImpl(Context context, String deviceId) {
		this.prefs = context.getSharedPreferences(StoreConstants.STORE_PREFS_NAME, Context.MODE_PRIVATE);
		this.deviceId = deviceId;
		initRepoId("android");
	}

	@Override
	protected String getStorageKey() {
		return TOKENS_KEY;
	}

	@Override
	public boolean contains(String id) {
		return prefs.contains(id);
	}

	@Override
	public void remove(String id) throws TokenPersistenceException {
		if (!prefs.edit().remove(id).commit()) {
			throw new TokenPersistenceException(2001, "Could not remove [" + id + "] from repository");
		}
	}

	@Override
	public void store(String id, String value) throws TokenPersistenceException {
		if (!prefs.edit().putString(id, value).commit()) {
			throw new TokenPersistenceException(2001, "Could not store [" + id + "] in repository");
		}
	}

	@Override
	public String load(String id) throws TokenPersistenceException {
		// A missing id gives null rather than an exception, so callers must check the result.
		return prefs.getString(id, null);
	}

	public boolean hasTokens() throws TokenPersistenceException {
		return !loadAll().isEmpty();
	}

	/**
	 * Re-seals every token from the previous device id to the current one.
	 */
	public void restart(Context context, String deviceId, String previousDeviceId) throws TokenPersistenceException {
		// storeAll runs only after every token has been re-sealed, so a key format error in any
		// token aborts before anything is written back.
		Map<String, StoredToken> tokens = loadAll();
		for (StoredToken token : tokens.values()) {
			try {
				token.reencrypt(previousDeviceId, deviceId);
			} catch (TokenKeyFormatException e) {
				throw new TokenPersistenceException(e);
			}
		}
		storeAll(tokens);
	}
}
