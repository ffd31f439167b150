/*
 * Stores, loads and deletes string values by id in a repository, wrapping values in PinEntity and
 * turning repository failures into TokenAlreadyExistsException with code 3501, or 3502 for a
 * missing entry. Load, store and delete first validate the id and then use the repository inside
 * one lock, so these operations do not interleave within one instance. hasTokenInfo reads without
 * the lock.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.repository.Repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenInfoStore {
	
	private static final Logger LOG = LoggerFactory.getLogger(TokenInfoStore.class);
	
	/**
	 * This is a private monitor for each instance, so two stores over the same repository do not
	 * exclude each other.
	 */
	private Object lock = new Object();
	private Repository repository;

	public TokenInfoStore(Repository repository) throws TokenAlreadyExistsException {
		this.repository = repository;
	}
	
	public PinEntity getTokenInfo(String id) throws TokenAlreadyExistsException {
		LOG.debug("Loading token info [" + id + "]");
		// Null or empty ids are rejected before the repository is touched.
		if (StringUtils2.isNullOrEmpty(id)) {
			throw new TokenAlreadyExistsException(3501, "Null or invalid token reference");
		}
		PinEntity value = null;
		synchronized (lock) {
			String stored;
			try {
				stored = repository.load(id);
			} catch (TokenPersistenceException tpe) {
				throw new TokenAlreadyExistsException(3501, "Error getting value from repository", tpe);
			}
			// A missing entry gets 3502, kept apart from the 3501 used for repository errors.
			if (stored == null) {
				throw new TokenAlreadyExistsException(3502, "Could not find value with reference [" + id + "]");
			}
			value = new PinEntity(stored);
		}
		return value;
	}
	
	public void storeTokenInfo(String id, PinEntity pinEntity) throws TokenAlreadyExistsException {
		if (StringUtils2.isNullOrEmpty(id)) {
			throw new TokenAlreadyExistsException(3501, "Null or invalid token reference");
		}
		// Empty values are refused, so a PinEntity after clear() cannot be stored.
		if ((pinEntity == null) || (StringUtils2.isNullOrEmpty(pinEntity.getValue()))) {
			throw new TokenAlreadyExistsException(3501, "Null or invalid pin entity");
		}
		LOG.debug("Storing token info [" + id + "]");
		synchronized (lock) {
			try {
				repository.store(id, pinEntity.getValue());
			} catch (TokenPersistenceException tpe) {
				throw new TokenAlreadyExistsException(3501, "Error setting value in the repository", tpe);
			}
		}
	}
	
	public void deleteTokenInfo(String id) throws TokenAlreadyExistsException {
		if (StringUtils2.isNullOrEmpty(id)) {
			throw new TokenAlreadyExistsException(3501, "Null or invalid token reference");
		}
		synchronized (lock) {
			// Deleting an absent id does nothing; checking and removing under the lock keeps the
			// pair atomic against the other locked methods.
			if (repository.contains(id)) {
				LOG.debug("Deleting token info [" + id + "]");
				try {
					repository.remove(id);
				} catch (TokenPersistenceException tpe) {
					throw new TokenAlreadyExistsException(3501, "Error removing key-value pair in the repository", tpe);
				}	
			}
		}
	}
	
	public boolean hasTokenInfo(String id) {
		// Unlike the other methods, this does no id validation or locking, so null or empty ids go
		// straight to the repository.
		return repository.contains(id);
	}
	
}
