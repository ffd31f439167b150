/*
 * Keeps string values by key in a shared storage engine, turning its checked StorageException into
 * TokenPersistenceException with the engine's error code and message placed in the text. Each
 * key-based method first rejects a null or empty key: contains answers false, load throws 3702,
 * and remove and store throw 3701. Construction builds the storage from the Android context and
 * only then calls initRepoId with "shared".
 */
package com.zenbetra.vinaccess.vintoken.sdk.repository.impl;

import android.content.Context;

import com.rensatec.sl.ar.android.welvinia.exception.StorageException;
import com.rensatec.sl.ar.android.welvinia.storage.mass.shared.MassSharedStorage;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.AbstractTokenRepository;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenPersistenceException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.repository.Repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specific implementation of the {@link Repository} interface that
 * stores the VinToken tokens on the device's shared storage.
 * 
 *
 */
public class SharedRepository extends AbstractTokenRepository
		implements Repository {

	/**
	 * Constant key handed out through getStorageKey.
	 */
	private static final String REPO_ID = "tserialization";

	private static final Logger LOG = LoggerFactory.getLogger(
			SharedRepository.class);

	private MassSharedStorage storage;
	
	/**
	 * Creates a new instance backed by the shared storage engine.
	 * 
	 * @throws InitializationException
	 */
	public SharedRepository(Context context) throws InitializationException {
		try {
			this.storage = new MassSharedStorage(context);
		} catch (com.rensatec.sl.ar.android.welvinia.exception.InitializationException e) {
			throw new InitializationException(
					1005,
					"Could not initialize shared repository [" + e.getErrorCode() + 
						", " + e.getMessage() + "]", e);
		}

		// Not reached when storage creation fails, since the catch rethrows.
		this.initRepoId("shared");
	}

	@Override
	protected String getStorageKey() {
		return REPO_ID;
	}
	

	@Override
	public boolean contains(String id) {
		// Never throws: a storage error is logged and reported as false, so an unreadable key
		// looks the same as an absent one.
		if (id == null || id.isEmpty()) {
			return false;
		}
		try {
			return this.storage.contains(id);
		} catch (StorageException e) {
			LOG.error("Could not read shared repository", e);
			return false;
		}
	}

	@Override
	public String load(String id)
			throws TokenPersistenceException {
		if (id == null || id.isEmpty()) {
			throw new TokenPersistenceException(
					3702,
					"Invalid key");
		}
		try {
			return this.storage.get(id);
		} catch (StorageException e) {
			LOG.error("Could not load data from shared repository", e);
			throw new TokenPersistenceException(
					3702,
					"Could not load data from shared repository ["
							+ e.getErrorCode() + ", " + 
							e.getMessage() + "]", e);
		}
	}

	@Override
	public void remove(String id)
			throws TokenPersistenceException {
		// remove and store use 3701 both for an invalid key and for a storage failure, while load
		// uses 3702.
		if (id == null || id.isEmpty()) {
			throw new TokenPersistenceException(
					3701,
					"Invalid key");
		}
		try {
			this.storage.remove(id);
		} catch (StorageException e) {
			LOG.error("Could not remove key from shared repository", e);
			throw new TokenPersistenceException(
					3701,
					"Could not remove key from shared repository [" +
					e.getErrorCode() + ", " + e.getMessage() + "]", e);
		}
	}

	@Override
	public void store(String id, String value)
			throws TokenPersistenceException {
		if (id == null || id.isEmpty()) {
			throw new TokenPersistenceException(
					3701,
					"Invalid key");
		}
		try {
			// Only the key is checked; the value is passed to the storage as given, including
			// null.
			this.storage.put(id, value);
		} catch (StorageException e) {
			LOG.error("Could not store data in shared repository", e);
			throw new TokenPersistenceException(
					3701,
					"Could not store data in shared repository [" +
					e.getErrorCode() + ", " + e.getMessage() + "]", e);
		}
	}
}
