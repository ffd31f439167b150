/*
 * Wraps one MassStorage, built once from the Android context, and forwards each operation to a
 * single call on it. Every MassException is rethrown as a checked exception with the same code,
 * message and cause. Construction failures become InitializationException, and failures of put,
 * get, contains, remove and cleanAll become StorageException.
 */
package com.rensatec.sl.ar.android.welvinia.storage.mass.shared;

import android.content.Context;

import com.rensatec.sl.ar.android.storage.mass.exception.MassException;
import com.rensatec.sl.ar.android.welvinia.exception.InitializationException;
import com.rensatec.sl.ar.android.welvinia.exception.StorageException;

import welvinia.MassStorage;
import welvinia.MassStorageImpl;

/**
 * Encrypted key-value storage shared among the apps carrying the SharedProvider.
 */
public class MassSharedStorage {

    /**
     * Created in the constructor and shared by every operation; if construction fails, no instance
     * exists, so no method can run against a missing store.
     */
    private final MassStorage storage;

    public MassSharedStorage(Context context) throws InitializationException {
        try {
            this.storage = new MassStorageImpl(context);
        } catch (MassException e) {
            // Keeping the library's error code lets callers branch on getErrorCode without
            // reaching into the cause.
            throw new InitializationException(e.getErrorCode(), e.getMessage(), e);
        }
    }

    public void put(String key, String value) throws StorageException {
        try {
            storage.putValue(key, value);
        } catch (MassException e) {
            throw new StorageException(e.getErrorCode(), e.getMessage(), e);
        }
    }

    public String get(String key) throws StorageException {
        try {
            return storage.getValue(key);
        } catch (MassException e) {
            throw new StorageException(e.getErrorCode(), e.getMessage(), e);
        }
    }

    public boolean contains(String key) throws StorageException {
        try {
            return storage.containsKey(key);
        } catch (MassException e) {
            throw new StorageException(e.getErrorCode(), e.getMessage(), e);
        }
    }

    public void remove(String key) throws StorageException {
        try {
            storage.removeValue(key);
        } catch (MassException e) {
            throw new StorageException(e.getErrorCode(), e.getMessage(), e);
        }
    }

    public void cleanAll() throws StorageException {
        try {
            storage.clear();
        } catch (MassException e) {
            throw new StorageException(e.getErrorCode(), e.getMessage(), e);
        }
    }
}
