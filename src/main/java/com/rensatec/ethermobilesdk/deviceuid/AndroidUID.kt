/*
 * Gives the device a persistent UID that is kept in a layered set of stores. initialize must run
 * once before getUID, and a second call throws. It builds shared-preferences, file and optional
 * account stores, each taking the previous one as its second argument, and wraps them in a memory
 * store. getUID reads from that store, and when nothing is found it generates a hashed random
 * value and saves it. A key derived from the device model and manufacturer is passed to every
 * store.
 */
package com.rensatec.ethermobilesdk.deviceuid

import android.Manifest
import android.accounts.Account
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.rensatec.ethermobilesdk.deviceuid.EncryptUtils.SHA_256
import com.rensatec.ethermobilesdk.deviceuid.EncryptUtils.SHA_512
import com.rensatec.ethermobilesdk.deviceuid.EncryptUtils.encrypt
import com.rensatec.ethermobilesdk.deviceuid.EncryptUtils.toHexString
import com.rensatec.ethermobilesdk.deviceuid.store.UIDStore
import com.rensatec.ethermobilesdk.deviceuid.store.impl.AccountStore
import com.rensatec.ethermobilesdk.deviceuid.store.impl.FileStore
import com.rensatec.ethermobilesdk.deviceuid.store.impl.MemoryStore
import com.rensatec.ethermobilesdk.deviceuid.store.impl.SharedPreferencesStore
import java.lang.ref.WeakReference
import java.util.UUID

object  AndroidUID {

    private val TAG = AndroidUID::class.java.simpleName
    /**
     * Held weakly, so getUID returns null once the application context has been collected.
     */
    private var weakContext: WeakReference<Context>? = null
    private var uidStore: UIDStore? = null
    /**
     * UIDApi reads this flag so that it skips a second initialize.
     */
    internal var isInit: Boolean = false
    private var share: Boolean = false
    /**
     * Guards the read-generate-save sequence in getUID, so only one UID is created when callers
     * race.
     */
    private val lock = Any()

    @Throws(RuntimeException::class)
    fun initialize(application: Application, account: Account?, share: Boolean) {
        if (!isInit) {
            weakContext = WeakReference< Context>(application)

            val uidKey = generateUIDKey()

            // initialize default store as shared preferences.

            val sharedPrefsStore = SharedPreferencesStore(application, null, uidKey)

            val fileStore = FileStore(application, sharedPrefsStore, uidKey)



            // If building the account store throws, the shared store falls back to the file store.
            // With share off, the shared-preferences store is used in both branches.
            val store = try {
                val accountStore = AccountStore(application, account, fileStore, uidKey)

                MemoryStore(if (share) accountStore else sharedPrefsStore, null)

            } catch (e: Exception) {
                Log.e(TAG, "Account store is not available", e)
                MemoryStore(if (share) fileStore else sharedPrefsStore, null)
            }

            uidStore = store
            this.share = share


            // Set last, after the store and share fields have been assigned.
            isInit = true
        } else throw RuntimeException("AndroidUID is already initialized")
    }


    @Throws(RuntimeException::class)
    private fun checkUIDPreconditions(context: Context) {
        if (!isInit) {
            Log.e(TAG, "AndroidUID init method must be called before using this method")
            throw RuntimeException("AndroidUID init method must be called before using this method")
        }
        // The external storage permission is only checked when sharing was enabled at initialize.
        if (share) {
            val writeExternalStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "WRITE_EXTERNAL_STORAGE permission is not granted")
                throw SecurityException("WRITE_EXTERNAL_STORAGE permission is not granted")
            }
        }
    }

    fun getUID(shortened: Boolean): String? {
        var uid: String?
        val context = weakContext?.get() ?: return null
        checkUIDPreconditions(context)

        uid = uidStore?.getUID()
        if (uid == null) {
            // The store is read again under the lock, so a caller that read null uses a UID that
            // another caller saved meanwhile.
            synchronized(lock) {
                    uid = uidStore?.getUID()
                    if (uid == null) {
                        uid = generateUID()
                        uidStore?.saveUID(uid)
                    }

            }
        }
        // A SHA-512 hex UID is 128 characters, and shortened keeps the first 32. A null UID stays
        // null.
        return if (shortened) uid?.substring(0, 32) else uid
    }


    /**
     * A random UUID plus the current milliseconds is hashed with SHA-512, which gives 128
     * uppercase hex characters. Any exception yields null.
     */
    private fun generateUID() = try {
        toHexString(encrypt(SHA_512, UUID.randomUUID().toString() + System.currentTimeMillis()))
    } catch (e: Exception) {
        null
    }

    /**
     * SHA-256 hex gives 64 characters, and the same inputs give the same key on every run. If
     * hashing fails, the raw concatenation is used.
     */
    private fun generateUIDKey() = try {
        toHexString(encrypt(SHA_256, Build.MODEL + Build.MANUFACTURER))
    } catch (e: Exception) {
        Build.MODEL + Build.MANUFACTURER
    }
}
