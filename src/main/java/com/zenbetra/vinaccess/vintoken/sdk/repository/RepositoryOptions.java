package com.zenbetra.vinaccess.vintoken.sdk.repository;

/**
 * Enumeration defining the different options can be configured in any repository.
 * 
 *
 */
public enum RepositoryOptions {

	/**
	 * Value stating that all the data stored on the repository must be exported.
	 */
	EXPORT_PRIVATE_DATA,
	/**
	 * Value stating that the data stored on the repository must not be exported.
	 */
	NO_EXPORT;
}
