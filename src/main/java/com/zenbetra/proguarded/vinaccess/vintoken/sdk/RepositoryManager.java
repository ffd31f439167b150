package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * Keeps the device id that seals the tokens of a repository, and the kind of source it came from
 * (the "uuid type" stamped in each token).
 */
public interface RepositoryManager {

	void load() throws DeviceConfigException, TokenPersistenceException;

	String getDeviceId() throws DeviceConfigException;

	int getDeviceVersion() throws DeviceConfigException;
}
