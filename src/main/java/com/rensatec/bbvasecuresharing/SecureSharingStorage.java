package com.rensatec.bbvasecuresharing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Interface to define what operations the secure sharing storage must support.
 */
public interface SecureSharingStorage {
    /**
     * Put a key/value with a different password to the storage password.
     *
     * @param key      key to save
     * @param value    value to encrypt and save in the store
     * @param password password to encrypt value
     * @return true if value has been encrypted and saved, false otherwise
     */
    boolean put(@NonNull String key, @NonNull String value, @Nullable String password);

    /**
     * Get value related at key (if the key is not found it will return the defaultValue). The storage password which will be used to decrypt should be the same to the password to encrypt.
     *
     * @param key          key of the value to decrypt from the storage
     * @param defaultValue value to return if key is not found
     * @param password     password to decrypt value
     * @return value
     */
    String get(@NonNull String key, String defaultValue, @Nullable String password);

    /**
     * Remove value related to key. If the key not exists it will do nothing.
     *
     * @param key key
     * @return true if value has been removed and false otherwise
     */
    boolean remove(@Nullable String key);

    /**
     * Check if a key already exist into store.
     *
     * @param key key to check if already exist
     * @return true if key already exist, false otherwise
     */
    boolean contains(@NonNull String key);

    /**
     * Clean storage (the shared store is only deleted when no other app uses it).
     */
    boolean clean(boolean hasOtherApps);
}
