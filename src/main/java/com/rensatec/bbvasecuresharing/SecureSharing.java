package com.rensatec.bbvasecuresharing;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

/**
 * <p>
 * Storage to share data, enabling communication between different apps.
 * It's only recommended to share non-critical data.
 * </p>
 *
 * <p>
 * Example:
 * </p>
 *
 * <p>
 * Typical use:
 * </p>
 *
 * <pre> {@code
 *
 * SecureSharing secureSharing = SecureSharing.getInstance();
 *
 * if(secureSharing.init(getApplication(), "password", "storeName")){
 *     secureSharing.put("key","value");
 * }
 * } </pre>
 */
public class SecureSharing {
    private static final String TAG = SecureSharing.class.getSimpleName();

    private static final String STORE_FOLDER = "csrstr";
    private static final String STORE_FILE_EXTENSION = ".str";
    private static final String STORE_FILE = "_cst005";
    private static final String APPS = "apps_entry_zqw";

    private SecureSharingStorage mSecureSharingStorage;
    private static SecureSharing mInstance;
    private boolean mIsInit;
    private String mPackageName;

    private SecureSharing() {
    }

    /**
     * Initialize storage on an external storage file, with a backup copy in internal storage.
     * init must be called before any other call. When the calls are made from a Application context
     * you can call in the onCreate. When the calls are made from an Activity context you can call
     * in the onStart. It is recommended to call init on Application class.
     *
     * @param context     context
     * @param password    password to encrypt the data. Must be a fixed key of 32 bytes (256 bits)
     * @param storageName name of the store
     * @return initialized (the initialization can fail, call {@link SecureSharing#isInit} to know if your initialization failed or not)
     */
    public boolean init(@NonNull Context context, @Size(min = 1) @NonNull String password, @NonNull String storageName) {

        try {
            byte[] storeNameDigest = EncryptUtils.encrypt(EncryptUtils.SHA_256, storageName + STORE_FILE);
            String storeNameHex = EncryptUtils.toHexString(storeNameDigest);

            mSecureSharingStorage = new SecureSharingStorageConceal(context, password, STORE_FOLDER, storeNameHex + STORE_FILE_EXTENSION);

            Storage storage = readApps();
            mPackageName = context.getPackageName();

            if (!storage.containsKey(mPackageName)) {
                storage.put(mPackageName, "_");
                mSecureSharingStorage.put(APPS, storage.toString(), null);
            }

            mIsInit = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            mIsInit = false;
        }

        return mIsInit;
    }

    /**
     * Gets the instance of the SecureSharing class lib for the current process.
     *
     * @return instance SecureSharing
     */
    public synchronized static SecureSharing getInstance() {
        if (mInstance == null) {
            mInstance = new SecureSharing();
        }

        return mInstance;
    }

    public void setSecureSharingStorage(SecureSharingStorage secureSharingStorage) {
        mSecureSharingStorage = secureSharingStorage;
    }

    /**
     * Check if is initialized.
     *
     * @return if is initialized
     */
    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Put a key/value (puts the password used by init method to encrypt data by default).
     *
     * @param key   key to save
     * @param value value to encrypt and save in the store
     * @return true if value has been encrypted and saved, false otherwise
     */
    public boolean put(@Size(min = 1) @NonNull String key, @NonNull String value) {
        return put(key, value, null);
    }

    /**
     * Put a key/value with a different password to the storage password (puts the password used by init method to encrypt data by default).
     *
     * @param key      key to save
     * @param value    value to encrypt and save in the store
     * @param password password to encrypt value
     * @return true if value has been encrypted and saved, false otherwise
     */
    public boolean put(@Size(min = 1) @NonNull String key, @NonNull String value, @Nullable String password) {
        checkInit();

        if (APPS.equals(key)) {
            Log.e(TAG, "Key [" + key + "] is reserved");

            return false;
        }

        return mSecureSharingStorage.put(key, value, password);
    }

    /**
     * Get value related at key (if the key is not found it will return null).
     *
     * @param key key of the value to decrypt from the storage
     * @return value
     */
    public String get(@Size(min = 1) @NonNull String key) {
        return get(key, null, null);
    }

    /**
     * Get value related at key (if the key is not found it will return the defaultValue).
     *
     * @param key          key of the value to decrypt from the storage
     * @param defaultValue value to return if key is not found
     * @return value
     */
    public String get(@Size(min = 1) @NonNull String key, String defaultValue) {
        return get(key, defaultValue, null);
    }

    /**
     * Get value related at key (if the key is not found it will return the defaultValue). The password which will be used to decrypt should be the same to the password to encrypt.
     *
     * @param key          key of the value to decrypt from the storage
     * @param defaultValue value to return if key is not found
     * @param password     password to decrypt value
     * @return value
     */
    public String get(@Size(min = 1) @NonNull String key, String defaultValue, @Nullable String password) {
        checkInit();

        return mSecureSharingStorage.get(key, defaultValue, password);
    }

    /**
     * Remove value related to key. If the key not exists it will do nothing.
     *
     * @param key key
     * @return true if value has been removed and false otherwise
     */
    public boolean remove(@Size(min = 1) @NonNull String key) {
        checkInit();

        if (APPS.equals(key)) {
            Log.e(TAG, "Key [" + key + "] is reserved");

            return false;
        }

        return mSecureSharingStorage.remove(key);
    }

    /**
     * Check if a key already exist into store.
     *
     * @param key key to check if already exist
     * @return true if key already exist, false otherwise
     */
    public boolean contains(@Size(min = 1) @NonNull String key) {
        checkInit();

        return mSecureSharingStorage.contains(key);
    }

    /**
     * Clean storage (the shared store file is only deleted if no other app uses it).
     */
    public void clean() {
        checkInit();

        Storage storage = readApps();
        storage.remove(mPackageName);

        mSecureSharingStorage.put(APPS, storage.toString(), null);
        mSecureSharingStorage.clean(!storage.isEmpty());

        mIsInit = false;
    }

    private void checkInit() {
        if (!mIsInit) {
            throw new RuntimeException("Secure Sharing is not init");
        }
    }

    private Storage readApps() {
        return Storage.fromRaw(mSecureSharingStorage.get(APPS, "", null));
    }
}
