/*
 * Keeps a map of key/value pairs in a Conceal-encrypted file on external storage, with a copy
 * under the app's files directory as a fallback. Put, get, remove and contains each read the whole
 * map under one lock, change it and write it all back. Each value is encrypted on its own, with
 * the store key or a per-call password and the map key as entity, then Base64-encoded. The whole
 * map is encrypted again with the store key under the "content" entity. Before each write the
 * external file is copied to the internal location, so reads can fall back on the prior state.
 */
package com.rensatec.bbvasecuresharing;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.android.crypto.keychain.AndroidConceal;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class SecureSharingStorageConceal implements SecureSharingStorage {
    private static final String CONTENT = "content";
    /**
     * The tag is taken from SecureSharing, so log lines from this class appear under that name.
     */
    private static final String TAG = SecureSharing.class.getSimpleName();

    private final File mInternalStorage;
    private final String mStorageFolder;
    private final String mStoreFilePath;
    private final String mKeyChainPassword;
    private final Crypto mCrypto;
    /**
     * Serializes the read-modify-write of callers on this instance only; clean does not take it.
     */
    private final Object lock = new Object();

    public SecureSharingStorageConceal(Context context, String keyChainPassword, String storageFolder, String storeFilePath) {
        mInternalStorage = context.getFilesDir();
        mStorageFolder = storageFolder;
        mStoreFilePath = storeFilePath;
        mKeyChainPassword = keyChainPassword;

        // The password bytes become the raw cipher key; readSecureStorage rejects any length other
        // than 32 bytes.
        SecureSharingBackedKeyChain keyChain = new SecureSharingBackedKeyChain(keyChainPassword.getBytes());

        mCrypto = AndroidConceal.get().createDefaultCrypto(keyChain);
    }

    @Override
    public boolean put(@NonNull String key, @NonNull String value, @Nullable String password) {
        synchronized (lock) {
            Storage storage;

            try {
                storage = readSecureStorage();
                // An existing key is overwritten. Using the key as entity means a ciphertext only
                // decrypts under the same key name.
                storage.put(key, encrypt(key, value, password));

                saveSecureStorage(storage);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());

                // Any failure, including a wrong store password reported by readSecureStorage,
                // becomes false rather than an exception.
                return false;
            }

            return true;
        }
    }

    @Override
    public String get(@NonNull String key, String defaultValue, @Nullable String password) {
        synchronized (lock) {
            Storage storage;
            String encryptedValue;

            try {
                storage = readSecureStorage();
                encryptedValue = storage.get(key);

                if (encryptedValue != null) {
                    // The password must match the one given to put; a mismatch throws, is caught
                    // below and yields defaultValue.
                    return decrypt(key, encryptedValue, password);
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());

                return defaultValue;
            }

            return defaultValue;
        }
    }

    @Override
    public boolean remove(@Nullable String key) {
        synchronized (lock) {
            Storage storage;

            try {
                storage = readSecureStorage();
                // A missing key leaves the map unchanged, but the file is still rewritten and true
                // returned.
                storage.remove(key);

                saveSecureStorage(storage);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());

                return false;
            }

            return true;
        }

    }

    @Override
    public boolean contains(@NonNull String key) {
        synchronized (lock) {
            try {
                return readSecureStorage().containsKey(key);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());

                return false;
            }
        }
    }

    @Override
    public boolean clean(boolean hasOtherApps) {
        // While other apps are still registered only the internal copy goes; the shared external
        // file stays.
        if (hasOtherApps) {
            return deleteInternalBackup();
        }

        // The && short-circuits: if the internal delete fails, the external file is not deleted.
        return deleteInternalBackup() && deleteSecureStore();
    }

    private void saveSecureStorage(HashMap<String, String> secureStorage) {
        CryptoAtomicFile cryptoAtomicFile = null;

        try {
            File encryptedFile = getSecureStorage();

            // Copying first leaves the internal file holding the state before this write, which
            // readSecureStorage falls back on.
            IOUtils.copy(encryptedFile, getInternalSecureStorage());

            cryptoAtomicFile = new CryptoAtomicFile(mCrypto, encryptedFile);
            OutputStream outputStream = cryptoAtomicFile.startWrite(CONTENT);

            // The map is stored as its toString text and parsed back by Storage.fromRaw when read.
            outputStream.write(secureStorage.toString().getBytes());
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage(), ex);

            if (cryptoAtomicFile != null) {
                cryptoAtomicFile.failWrite();
                // A failed write is not finished afterwards
                cryptoAtomicFile = null;
            }

            // Callers put and remove catch this and return false.
            throw new RuntimeException(ex);
        } finally {
            if (cryptoAtomicFile != null) {
                cryptoAtomicFile.finishWrite();
            }
        }
    }

    private String encrypt(@NonNull String key, @NonNull String value, @Nullable String password) throws KeyChainException, CryptoInitializationException, IOException {
        Crypto crypto = createCrypto(password);

        // Both getBytes here and new String in decrypt use the platform default charset, so they
        // agree only on the same platform setup.
        return Base64.encodeToString(crypto.encrypt(value.getBytes(), Entity.create(key)), Base64.DEFAULT);
    }

    private String decrypt(@NonNull String key, @NonNull String value, @Nullable String password) throws KeyChainException, CryptoInitializationException, IOException {
        Crypto crypto = createCrypto(password);

        byte[] data = crypto.decrypt(Base64.decode(value, Base64.DEFAULT), Entity.create(key));

        return new String(data);
    }

    private Crypto createCrypto(@Nullable String password) {
        // A null password falls back to the store key; a given password is not length-checked
        // here.
        String keyChainPassword = password == null ? mKeyChainPassword : password;
        SecureSharingBackedKeyChain keyChain = new SecureSharingBackedKeyChain(keyChainPassword.getBytes());

        return AndroidConceal.get().createDefaultCrypto(keyChain);
    }

    public Storage readSecureStorage() throws Exception {
        if (mKeyChainPassword != null) {
            byte[] key = mKeyChainPassword.getBytes();

            // For example a 32-character ASCII password gives 32 bytes and passes, while one with
            // multi-byte characters gives more and fails.
            if (key.length != 32) {// RawBytes key length must be 32 bytes (256 bits)
                Logger.e(TAG, "The password is incorrect:  Key should be 32 bytes long but is " + key.length);

                throw new Exception("The password is incorrect:  Key should be 32 bytes long but is " + key.length);
            }
        }

        try {
            // A SecurityException comes from Conceal key or cipher errors and is treated as a
            // wrong password, with no fallback to the internal copy.
            return IOUtils.readSecureStorage(getSecureStorage(), mCrypto, CONTENT);
        } catch (SecurityException e) {
            Logger.e(TAG, "The password is incorrect", e);
            throw new Exception("The password is incorrect");
        } catch (Exception e) {
            //Restore internal storage
            try {
                Logger.e(TAG, "Error:" + e.getMessage() + ", trying read internal storage file", e);

                return IOUtils.readSecureStorage(getInternalSecureStorage(), mCrypto, CONTENT);
            } catch (Exception ex) {
                Logger.e(TAG, "Error:" + e.getMessage() + ". The internal storage file can't be read");
                // Both copies are unreadable, so both are discarded and their data is lost.
                getInternalSecureStorage().delete();

                if (!getSecureStorage().delete()) {
                    throw new Exception("Cannot delete storage file");
                } else {
                    // openFile recreates the deleted file empty, and an empty file reads as an
                    // empty Storage.
                    return IOUtils.readSecureStorage(getSecureStorage(), mCrypto, CONTENT);
                }
            }
        }
    }

    private File getSecureStorage() throws IOException {
        // openFile creates the folder and an empty file when missing, so merely locating the store
        // can create it.
        return IOUtils.openFile(Environment.getExternalStorageDirectory(), mStorageFolder, mStoreFilePath);
    }

    private File getInternalSecureStorage() throws IOException {
        return IOUtils.openFile(mInternalStorage, mStorageFolder, mStoreFilePath);
    }

    private boolean deleteSecureStore() {
        try {
            return getSecureStorage().delete();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);

            return false;
        }
    }

    private boolean deleteInternalBackup() {
        try {
            return getInternalSecureStorage().delete();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);

            return false;
        }
    }
}
