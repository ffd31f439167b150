package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device id of the private (local) repository, kept in the app's preferences: taken once from
 * ANDROID_ID (uuid type 1) or, without it, a random UUID (uuid type 2), then reused. If ANDROID_ID
 * later differs from the id the tokens were sealed with, the new id is taken and the old one is
 * kept as previous data so that the repository re-seals its tokens (restart).
 */
public class LocalRepositoryManager implements RepositoryManager {

	private static final Logger logger = LoggerFactory.getLogger(LocalRepositoryManager.class);

	static final String DEVICE_ID_KEY = "DeviceId";

	static final int ANDROID_ID_TYPE = 1;

	static final int RANDOM_UUID_TYPE = 2;

	private final Context context;

	private String deviceId;

	private int deviceVersion = -1;

	private String previousData;

	public LocalRepositoryManager(Context context) {
		this.context = context;
	}

	private SharedPreferences storePrefs() {
		return context.getSharedPreferences(StoreConstants.STORE_PREFS_NAME, Context.MODE_PRIVATE);
	}

	private SharedPreferences typePrefs() {
		return context.getSharedPreferences(StoreConstants.UUID_TYPE_KEY, Context.MODE_PRIVATE);
	}

	public boolean exists() {
		return storePrefs().contains(DEVICE_ID_KEY);
	}

	@Override
	public void load() throws DeviceConfigException {
		String stored = storePrefs().getString(DEVICE_ID_KEY, null);
		int type = typePrefs().getInt(StoreConstants.UUID_TYPE_KEY, -1);
		if (stored != null && type == -1) {
			throw new DeviceConfigException(3022, "Could not get the device uuid type from repository");
		}
		String androidId = DeviceInfo.getAndroidId(context);
		if (stored != null) {
			deviceId = stored;
			deviceVersion = type;
			if (type == ANDROID_ID_TYPE && androidId != null && !androidId.isEmpty() && !androidId.equals(stored)) {
				logger.info("The device id changed: the local repository has to be restarted");
				previousData = stored;
				save(androidId, ANDROID_ID_TYPE);
			}
			return;
		}
		if (androidId != null && !androidId.trim().isEmpty()) {
			save(androidId, ANDROID_ID_TYPE);
		} else {
			save(UUID.randomUUID().toString(), RANDOM_UUID_TYPE);
		}
	}

	private void save(String id, int type) throws DeviceConfigException {
		boolean saved = storePrefs().edit().putString(DEVICE_ID_KEY, id).commit()
				&& typePrefs().edit().putInt(StoreConstants.UUID_TYPE_KEY, type).commit();
		if (!saved) {
			throw new DeviceConfigException(3022, "Error getting deviceUUID: could not store it");
		}
		deviceId = id;
		deviceVersion = type;
	}

	@Override
	public String getDeviceId() throws DeviceConfigException {
		if (deviceId == null) {
			throw new DeviceConfigException(3022, "Error getting deviceUUID: repository not loaded");
		}
		return deviceId;
	}

	@Override
	public int getDeviceVersion() throws DeviceConfigException {
		if (deviceVersion == -1) {
			throw new DeviceConfigException(3022, "Could not get the device uuid type from repository");
		}
		return deviceVersion;
	}

	public boolean needsRestart() {
		return previousData != null;
	}

	/**
	 * The device id the stored tokens are still sealed with.
	 */
	public String getPreviousData() {
		return previousData;
	}

	public void markRestarted() {
		previousData = null;
	}
}
