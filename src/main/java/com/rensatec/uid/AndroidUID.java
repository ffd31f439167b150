package com.rensatec.uid;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.rensatec.uid.legacy.DeviceIdData;
import com.rensatec.uid.legacy.LegacyDeviceID;
import com.rensatec.uid.store.UIDStore;
import com.rensatec.uid.store.impl.AccountStore;
import com.rensatec.uid.store.impl.FileStore;
import com.rensatec.uid.store.impl.MemoryStore;
import com.rensatec.uid.store.impl.SharedPreferencesStore;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * AndroidUID, un ID de dispositivo fiable para Android
 * <p>
 * Se deberá iniciar la clase de la siguiete forma:
 * <br>
 * <code>
 * Application application = this; // Aplicación que usa la librería
 * // compartir UID entre aplicaciones
 * AndroidUID.getInstance().init(application, true);
 * </code>
 * <br>
 * Para recuperar el UID:
 * <br>
 * <code>
 * AndroidUID.getInstance().getUID(true);
 * </code>
 * <br>
 * Ademas es necesario definir los permisos en el AndroidManifest.xml
 * <br>
 * <code>
 * &lt;uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" /&gt;
 * </code>
 *
 *
 * @see AccountStore
 * @see SharedPreferencesStore
 * @see FileStore
 * @see MemoryStore
 */
public final class AndroidUID {

    private static final String TAG = "AndroidUID";

    private final Object lock = new Object();

    private WeakReference<Context> mContextWeakReference;

    private boolean mIsInit;

    private boolean mShare;

    private UIDStore mUIDStore;

    private AndroidUID() {}


    /**
     * Access to the shared instance of this class.
     *
     * @return the shared instance.
     */
    public static AndroidUID getInstance() {
        return AndroidUID.LazyHolder.INSTANCE;
    }


    /**
     * Inicializa el UID en el dispositivo.
     *
     * @param application application desde el que se inicia la librería
     * @param share indica si el UID se comparte con otras apps
     */
    public void init(final Application application, boolean share) {

        // Delegates with a null account, so AccountStore falls back to its default account data
        // instead of a custom account.
        AndroidUID.this.init(application, null, share);
    }


    /**
     * Inicializa el UID en el dispositivo.
     *
     * @param application application desde el que se inicia la librería
     * @param account custom account
     * @param share indica si el UID se comparte con otras apps
     */
    public void init(final Application application, final Account account, boolean share) {

        // Init may run only once per process; a second call throws rather than rebuilding the
        // store chain under readers.
        if (mIsInit) {
            throw new RuntimeException("AndroidUID is already initialized");
        }

        mContextWeakReference = new WeakReference<Context>(application);

        // The key is derived from model and manufacturer, so every store on the same device model
        // uses the same key name.
        String uidKey = generateUIDKey();
        UIDStore sharedPreferencesStore = new SharedPreferencesStore(null, application, uidKey);
        FileStore fileStore = new FileStore(sharedPreferencesStore, application, uidKey);
        MemoryStore memoryStore;

        try {

            // Chain when sharing: memory, account, file, shared preferences. Reads fall through in
            // that order and saves write to every link.
            UIDStore accountStore = new AccountStore(fileStore, application, uidKey, account);
            // Without sharing, only the app-private shared preferences store sits behind the
            // memory cache, and the account store is dropped.
            memoryStore = new MemoryStore(share ? accountStore : sharedPreferencesStore);

        } catch (Exception e) {
            // If the account store cannot be built, sharing keeps the file and preferences stores
            // and skips only the account link.
            Log.e(TAG, "Account store is not available", e);
            memoryStore = new MemoryStore(share ? fileStore : sharedPreferencesStore);
        }

        mUIDStore = memoryStore;
        mShare = share;
        // Set last so the flag only becomes true once mUIDStore has been assigned.
        mIsInit = true;
    }


    /**
     * Returns null when the application context has been collected or when digest generation
     * failed.
     */
    public String getUID(boolean autoTruncate) {

        if (!mIsInit) {
            checkUIDPreconditions(null);
        }

        Context context = mContextWeakReference.get();

        if (context == null) {
            return null;
        }

        // Throws before any store is read if init was not called, or if sharing is on without the
        // external storage write permission.
        checkUIDPreconditions(context);

        String uid = mUIDStore.getUID();

        // A null from the whole chain means no store holds a UID yet, so a new one is generated
        // and written to every store.
        if (uid == null) {

            // The store is read again under the lock, so only the first caller generates and saves
            // a UID and later callers receive that same UID.
            synchronized (lock) {

                uid = mUIDStore.getUID();
                if (uid == null) {
                    uid = generateUID();
                    mUIDStore.saveUID(uid);
                }

            }
        }

        // The hex SHA-512 is 128 characters; truncation keeps the first 32, for example "A1B2..."
        // down to 32 uppercase hex digits.
        return uid != null && autoTruncate ? uid.substring(0, 32) : uid;

    }


    /**
     * Devuelve el UID generado por la versión anterior de la librería.
     * El método devuelve IMEI, Android id o randomUID, dependiendo de los permisos.
     *
     * @return El UID generado por la versión anterior de la librería.
     * @deprecated use {@link AndroidUID#getUID(boolean)}
     */
    @Deprecated
    public DeviceIdData getLegacyUID() {
        // Legacy IDs are read independently of the store chain, so they work without init having
        // configured mUIDStore.
        Context context = mContextWeakReference.get();
        return context != null ? LegacyDeviceID.getDeviceIdSHA512(context) : null;
    }


    private void checkUIDPreconditions(Context context) {

        if (!mIsInit) {
            Log.e(TAG, "AndroidUID init method must be called before using this method");
            throw new RuntimeException("AndroidUID init method must be called before using this method");
        }else if (mShare && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            Log.e(TAG, "WRITE_EXTERNAL_STORAGE permission is not granted");
            throw new SecurityException("WRITE_EXTERNAL_STORAGE permission is not granted");
        }

    }


    /**
     * Random UUID text plus the current millisecond tick, hashed with SHA-512 and hex encoded to
     * 128 uppercase characters; null on digest failure.
     */
    private String generateUID() {

        try {

            //Generar UID
            UUID uuid = UUID.randomUUID();
            String uuidString = uuid.toString();
            long currentTimeMillis = System.currentTimeMillis();
            String uidString = uuidString.concat(String.valueOf(currentTimeMillis));
            byte[] uid = EncryptUtils.encrypt(EncryptUtils.SHA_512, uidString);
            return EncryptUtils.toHexString(uid);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;

    }


    /**
     * SHA-256 of model plus manufacturer gives 64 hex characters; on digest failure the raw
     * concatenation is used as the key.
     */
    private String generateUIDKey() {

        String buildUID = Build.MODEL + Build.MANUFACTURER;

        try {
            byte[] uidDigest = EncryptUtils.encrypt(EncryptUtils.SHA_256, buildUID);
            return EncryptUtils.toHexString(uidDigest);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return buildUID;
    }


    /**
     * The holder class is loaded on first getInstance call, so the JVM's class initialization
     * makes the singleton creation thread safe.
     */
    private static class LazyHolder {

        private static final AndroidUID INSTANCE = new AndroidUID();
    }

}
