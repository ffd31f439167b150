/*
 * Adapts a KeyValueStore built on ProviderKeyStorage to the MassStorage interface. Each operation
 * delegates directly and turns KeyValueStorageException into a MassException subtype after logging
 * the storage error code; construction failures become MassInitException and per-call failures
 * MassStorageException.
 */
package welvinia;

import android.content.Context;
import android.util.Log;

import com.rensatec.sl.ar.android.storage.mass.exception.MassException;
import com.rensatec.sl.ar.android.storage.mass.exception.MassInitException;
import com.rensatec.sl.ar.android.storage.mass.exception.MassStorageException;
import com.rensatec.sl.ar.android.storage.pss.exception.KeyValueStorageException;

/**
 * Ofrece el acceso al Storage mediante key-value.
 */
public class MassStorageImpl implements MassStorage {

    private final static String TAG = "MassStorageImpl";

    /**
     * Assigned only in the constructor, which throws if the store cannot be built, so a
     * constructed instance never holds null here.
     */
    private KeyValueStore sharedStorage;

    public MassStorageImpl(Context context) throws MassException {
        try {
            this.sharedStorage = new ProviderKeyStorage(context);
        } catch (KeyValueStorageException e) {
            Log.e(TAG, "Could not init Shared Storage [" + e.getError() + "]: " + e.getMessage(), e);
            throw new MassInitException("mass_init_prosharingstorage",
                    "Could not init Shared Storage: " + e.getMessage(), e);
        }
    }

    @Override
    public String getValue(String key) throws MassException {
        try {
            return this.sharedStorage.getValue(key);
        } catch (KeyValueStorageException e) {
            Log.e(TAG, "Error getting value [" + e.getError() + "]: " + e.getMessage(), e);
            // The wrapped exception is kept as the cause so its storage error stays reachable by
            // callers.
            throw new MassStorageException("mass_storage_get",
                    "Error getting value]: " + e.getMessage(), e);
        }
    }

    @Override
    public void clear() throws MassException {
        // The debug line is written before the clear attempt, so it appears even when clearing
        // fails.
        Log.d(TAG, "Performing a repository clean.");
        try {
            this.sharedStorage.clear();
        } catch (KeyValueStorageException e) {
            Log.e(TAG, "Error cleaning repository [" + e.getError() + "]: " + e.getMessage(), e);
            // Shares the code mass_storage_remove with removeValue, so a failed clear and a failed
            // removal cannot be told apart by code alone.
            throw new MassStorageException("mass_storage_remove",
                    "Error cleaning repository: " + e.getMessage());
        }
    }

    @Override
    public void putValue(String key, String value) throws MassException {
        try {
            // Key and value go to the store unchanged; this method does not check them for null
            // first.
            this.sharedStorage.putValue(key, value);
        } catch (KeyValueStorageException e) {
            Log.e(TAG, "Error putting value [" + e.getError() + "]: " + e.getMessage(), e);
            throw new MassStorageException("mass_storage_put",
                    "Error putting value: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean containsKey(String key) throws MassException {
        try {
            return this.sharedStorage.containsKey(key);
        } catch (KeyValueStorageException e) {
            Log.e(TAG, "Error in contains operation [" + e.getError() + "]: " + e.getMessage(), e);
            // Uses the code mass_storage_get like getValue, so a failed lookup and a failed
            // existence check share one code.
            throw new MassStorageException("mass_storage_get",
                    "Error in contains operation: " + e.getMessage(), e);
        }
    }

    @Override
    public void removeValue(String key) throws MassException {
        try {
            this.sharedStorage.removeValue(key);
        } catch (KeyValueStorageException e) {
            Log.e(TAG, "Error removing value [" + e.getError() + "]: " + e.getMessage(), e);
            throw new MassStorageException("mass_storage_remove",
                    "Error removing value: " + e.getMessage(), e);
        }
    }
}
