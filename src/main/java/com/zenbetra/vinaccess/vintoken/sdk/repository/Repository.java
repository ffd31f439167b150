package com.zenbetra.vinaccess.vintoken.sdk.repository;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.StoredToken;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenPersistenceException;

import java.util.Map;

/**
 * Defines the basic operation for any kind of stored data.
 * 
 *
 */
public interface Repository {

	/**
	 * Check if there is a value stored with the given id.
	 * 
	 * @param id
	 *		A string representation of the storage.
	 * @return
	 *		Returns true if the stored data exists, false otherwise.
	 */
	public boolean contains(String id);
	
	/**
	 * Removes the value mapped to the given id from the storage.
	 * 
	 * @param id
	 *		The id of the stored data to remove.
	 * @throws TokenPersistenceException
	 */
	public void remove(String id) throws TokenPersistenceException;
	
	/**
	 * Stores the given value mapped to the given id on the storage.
	 * 
	 * @param id
	 *		The id of the data to be stored.
	 * @param value
	 *		The data value to be stored.
	 * @throws TokenPersistenceException
	 */
	public void store(String id, String value) throws TokenPersistenceException;
	
	/**
	 * Gets the stored data using the given id.
	 * 
	 * @param id
	 *		The id of the data to be loaded and returned.
	 * @return
	 *		The stored data.
	 * @throws TokenPersistenceException
	 */
	public String load(String id) throws TokenPersistenceException;
	
	/**
	 * Loads all stored data.
	 * 
	 * @return
	 *		A map with token identifier and the stored token.
	 * @throws TokenPersistenceException
	 */
	public Map<String, StoredToken> loadAll() throws TokenPersistenceException;
	
	/**
	 * Stores all the data received as parameter.
	 * 
	 * @param tokenStore
	 *		The data to be stored in the repository.
	 * @throws TokenPersistenceException 
	 */
	public void storeAll(Map<String, StoredToken> tokenStore) throws TokenPersistenceException;
	
	/**
	 * Removes all the data stored on the repository.
	 * 
	 * @throws TokenPersistenceException
	 */
	public void removeAll() throws TokenPersistenceException;

	/**
	 * Returns the id of the repository implementation.
	 * 
	 * @return
	 *		The id of the repository implementation.
	 */
	public String getRepoId();
}
