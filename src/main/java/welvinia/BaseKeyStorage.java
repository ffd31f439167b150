/*
 * Stores string values under string keys through a content-provider repository at this app's
 * SharedProvider authority. Each value is encrypted with ValueCipher and a key from
 * PlatformKeySource before it is written, and decrypted on read. The constructor must finish
 * before any other call: it resolves the authority, builds the repository, cipher and key source,
 * then checks the key's CRC32 against the one saved in preferences. Writes, removals and clears
 * run under one class-wide lock.
 */
package welvinia;

import android.content.Context;
import android.util.Log;

import com.rensatec.sl.ar.android.storage.pss.exception.KeyValueStorageException;
import com.rensatec.sl.ar.android.storage.pss.provider.SharedProvider;

public class BaseKeyStorage implements KeyValueStore {

    private static final String TAG = "BaseKeyStorage";

    /**
     * Fields are package-private so ProviderKeyStorage can reuse the same authority, repository,
     * cipher and key source.
     */
    String authority;
    Context context;
    KeySource keyProvider;
    ProviderRepository repository;
    ValueCipher cipher;

    /**
     * Static, so every BaseKeyStorage in the process synchronises on the same monitor;
     * ProviderKeyStorage declares its own separate LOCK for the methods it overrides.
     */
    private static Object LOCK = new Object();

    public BaseKeyStorage(Context context) throws KeyValueStorageException {
        ArgumentChecks.requireNonNull(context, "context");

        this.context = context;
        // A null authority means no SharedProvider was found for this context. Construction then
        // fails with ERR_UNDEFINED_PROVIDER before any repository, cipher or key source is built.
        this.authority = ProviderDiscovery.findAuthority(context, SharedProvider.class);

        if (this.authority != null) {
            Log.v(TAG, "Local authority: " + this.authority);
        } else {
            Log.e(TAG, "Could not find required provider authority");
            throw new KeyValueStorageException(ErrorCode.ERR_UNDEFINED_PROVIDER, "Could not find required provider authority");
        }

        repository = new ProviderRepository(context, authority);
        cipher = new ValueCipher();

        Log.d(TAG, "Selecting AIT Key Provider");
        keyProvider = new PlatformKeySource(context);
        // Runs last because it calls keyProvider.getKey(); a CRC mismatch makes the whole
        // constructor throw.
        verifyKeyCrc();
    }

    /**
     * Verify that the key is the key originally used to store
     * the values.
     */
    private void verifyKeyCrc() throws KeyValueStorageException {
        PreferenceStore storeHelper = new PreferenceStore(context);
        String key = keyProvider.getKey();

        // The first construction finds no saved CRC and records the current key's CRC. Every later
        // construction compares against that value, so values written under an earlier key are not
        // read with a different one.
        if (storeHelper.hasKey("keyCRC")) {
            String receivedKeyCrc = storeHelper.getValue("keyCRC");

            Log.d(TAG, "Validating if Key CRC is [" + receivedKeyCrc + "]");

            String currentCrc = CryptoUtils.crc32Hex(key);

            Log.d(TAG, "Current CRC: " + currentCrc);

            if (!currentCrc.equals(receivedKeyCrc)) {
                throw new KeyValueStorageException(
                        ErrorCode.ERR_CRYPTO_KEY_CRC_DOES_NOT_MATCH,
                        "Storage key seems different than the original");
            }
        } else {
            String currentCrc = CryptoUtils.crc32Hex(key);

            Log.d(TAG, "Storing CRC: " + currentCrc);
            storeHelper.putValue("keyCRC", currentCrc);
        }
    }

    @Override
    public String getValue(String key) throws KeyValueStorageException {
        ArgumentChecks.requireNonBlank(key, "key");

        Log.d(TAG, "Getting key [" + key + "]");

        String value = null;
        // A missing entry returns null without touching the cipher; otherwise the stored string is
        // decrypted with the current key.
        KeyValueEntry entry = repository.getValue(key);

        if (entry != null) {
            value = cipher.decrypt(entry.getValue(), keyProvider.getKey());
        }

        return value;
    }

    @Override
    public void clear() throws KeyValueStorageException {
        Log.d(TAG, "Removing all keys");
        synchronized (LOCK) {
            this.repository.clear();
        }
    }

    @Override
    public void putValue(String key, String value) throws KeyValueStorageException {
        ArgumentChecks.requireNonBlank(key, "key");
        ArgumentChecks.requireNonNull(value, "value");

        Log.d(TAG, "Saving key [" + key + "]");

        // Encryption is done before taking the lock, so the locked section covers only the lookup
        // and the write.
        String encryptedValue = cipher.encrypt(value, keyProvider.getKey());

        synchronized (LOCK) {
            // The lookup and the insert-or-update share one locked block, so two writers of the
            // same key in this process cannot both take the insert branch.
            KeyValueEntry existingEntry = repository.getValue(key);

            if (existingEntry != null) {
                // setValue also stamps modifiedAt with the current time; createdAt keeps its
                // original value.
                existingEntry.setValue(encryptedValue);
                repository.updateEntry(existingEntry);
            } else {
                // A new entry gets the same instant for createdAt and modifiedAt.
                long timestamp = System.currentTimeMillis();
                KeyValueEntry entry = new KeyValueEntry(key, encryptedValue, timestamp, timestamp);
                repository.insertEntry(entry);
            }
        }
    }

    @Override
    public boolean containsKey(String key) throws KeyValueStorageException {
        ArgumentChecks.requireNonBlank(key, "key");
        // Reports presence only; the stored value is not read or decrypted.
        return repository.containsKey(key);
    }

    @Override
    public void removeValue(String key) throws KeyValueStorageException {
        ArgumentChecks.requireNonBlank(key, "key");

        Log.d(TAG, "Deleting key [" + key + "]");
        synchronized (LOCK) {
            repository.removeValue(key);
        }
    }
}
