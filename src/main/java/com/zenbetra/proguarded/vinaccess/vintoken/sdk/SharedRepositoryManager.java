package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import android.content.Context;

import com.zenbetra.vinaccess.vintoken.sdk.repository.Repository;

import java.util.UUID;

/**
 * Device id of a shared repository, kept inside that repository so that every app sharing it
 * seals and opens the tokens with the same id (random UUID, uuid type 2).
 */
public class SharedRepositoryManager implements RepositoryManager {

	static final String DEVICE_ID_KEY = "sharedDeviceId";

	private final Context context;

	private final Repository repository;

	private String deviceId;

	public SharedRepositoryManager(Context context, Repository repository) {
		this.context = context;
		this.repository = repository;
	}

	@Override
	public void load() throws DeviceConfigException, TokenPersistenceException {
		if (repository.contains(DEVICE_ID_KEY)) {
			deviceId = repository.load(DEVICE_ID_KEY);
		}
		if (deviceId == null || deviceId.isEmpty()) {
			deviceId = UUID.randomUUID().toString();
			repository.store(DEVICE_ID_KEY, deviceId);
		}
	}

	@Override
	public String getDeviceId() throws DeviceConfigException {
		if (deviceId == null) {
			throw new DeviceConfigException(3022, "Error getting deviceUUID: shared repository not loaded");
		}
		return deviceId;
	}

	@Override
	public int getDeviceVersion() throws DeviceConfigException {
		return LocalRepositoryManager.RANDOM_UUID_TYPE;
	}
}
