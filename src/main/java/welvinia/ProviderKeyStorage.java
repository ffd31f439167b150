/*
 * Extends the local encrypted store so that writes, removals and clears go to whichever authority
 * ProviderManager resolves as master at the moment of the call. getValue and containsKey stay
 * inherited and use the repository's authority-less calls. The constructor runs the base setup and
 * key check, then applies security checks to this app's package. On first run it registers this
 * provider and inserts the master's entries through the repository.
 */
package welvinia;

import android.content.Context;
import android.util.Log;

import com.rensatec.sl.ar.android.storage.pss.exception.KeyValueStorageException;
import com.rensatec.sl.ar.android.storage.pss.exception.SecurityManagerException;
import com.rensatec.sl.ar.android.storage.pss.provider.SharedProvider;

import java.util.List;

/**
 * Key-value storage shared among the installed apps that expose a SharedProvider.
 * Writes are sent to the current master provider.
 */
public class ProviderKeyStorage extends BaseKeyStorage {

    private static final String TAG = "ProviderKeyStorage";

    /**
     * Hides the base class's LOCK; the overridden methods here synchronise on this separate static
     * object instead.
     */
    private static Object LOCK = new Object();

    private ProviderInfoClient providerInfoClient;
    private ProviderManager providerManager;

    public ProviderKeyStorage(Context context) throws KeyValueStorageException {
        super(context);
        Log.d(TAG, "Starting " + ProviderKeyStorage.class.getSimpleName());

        // Security configuration is initialised before enforceSecurity runs on this package. A
        // SecurityManagerException is rethrown as ERR_INIT_SHARED_STORAGE, so callers see a single
        // exception type.
        SecurityConfig.getInstance().init(context, SharedProvider.class.getName());

        try {
            SecurityValidator.enforceSecurity(context, context.getPackageName());
        } catch (SecurityManagerException sme) {
            Log.e(TAG, "Could not init storage: Security failure", sme);
            throw new KeyValueStorageException(ErrorCode.ERR_INIT_SHARED_STORAGE, "Could not init storage: Security failure", sme);
        }

        this.providerInfoClient = new ProviderInfoClient(context);
        this.providerManager = new ProviderManager(context, providerInfoClient);

        // On first run, register this provider and copy the entries held by the master provider
        if (providerManager.isFreshInstall()) {
            providerManager.registerSelf();

            // Resolved only after registerSelf has added this provider's info record.
            String currentMasterProvider = providerManager.getMasterAuthority();
            List<KeyValueEntry> entries = this.repository.loadEntries(currentMasterProvider);

            this.repository.insertEntries(entries);
        }
    }

    @Override
    public void clear() throws KeyValueStorageException {
        Log.d(TAG, "Removing all keys");

        synchronized (LOCK) {
            String masterAuthority = providerManager.getMasterAuthority();

            List<KeyValueEntry> entries = repository.getEntries();

            // The master is asked to clear only when the repository's getEntries list is
            // non-empty.
            if (!entries.isEmpty()) {
                repository.clear(masterAuthority);
            }
        }
    }

    @Override
    public void putValue(String key, String value) throws KeyValueStorageException {
        ArgumentChecks.requireNonBlank(key, "key");
        ArgumentChecks.requireNonNull(value, "value");

        Log.d(TAG, "Saving key [" + key + "]");

        String encryptedValue = cipher.encrypt(value, keyProvider.getKey());

        synchronized (LOCK) {
            // The existence check uses the repository's authority-less getValue, while the update
            // or insert is addressed to the master. The master is looked up again on every write.
            KeyValueEntry existingEntry = repository.getValue(key);

            if (existingEntry != null) {
                existingEntry.setValue(encryptedValue);

                repository.updateEntry(providerManager.getMasterAuthority(), existingEntry);
            } else {
                long timestamp = System.currentTimeMillis();
                KeyValueEntry entry = new KeyValueEntry(key, encryptedValue, timestamp, timestamp);
                repository.insertEntry(providerManager.getMasterAuthority(), entry);
            }
        }
    }

    @Override
    public void removeValue(String key) throws KeyValueStorageException {
        ArgumentChecks.requireNonBlank(key, "key");

        Log.d(TAG, "Deleting key [" + key + "]");
        synchronized (LOCK) {
            String masterAuthority = providerManager.getMasterAuthority();

            // The removal is sent to the master only when containsKey reports the key; otherwise
            // nothing is written.
            boolean keyExists = repository.containsKey(key);

            if (keyExists) {
                repository.removeEntry(masterAuthority, key);
            }
        }
    }
}
