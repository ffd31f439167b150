/*
 * Holds one process-wide Storage and a registry that maps value types to factories building typed
 * Delegate objects over it. A warm-up call must run first to set storage, because the factories
 * read the lateinit storage only when invoked, and reading it unset throws. Only the first warm-up
 * call takes effect, whichever variant it is. addDelegate can register a factory for another type
 * or replace a built-in one.
 */
package com.rensatec.localstorage

import android.content.Context
import com.rensatec.localstorage.delegate.BooleanDelegate
import com.rensatec.localstorage.delegate.Delegate
import com.rensatec.localstorage.delegate.FloatDelegate
import com.rensatec.localstorage.delegate.IntDelegate
import com.rensatec.localstorage.delegate.LongDelegate
import com.rensatec.localstorage.delegate.StringDelegate
import com.rensatec.localstorage.storage.Cipher
import com.rensatec.localstorage.storage.EncryptedSharedPreferencesStorage
import com.rensatec.localstorage.storage.SharedPreferencesStorage
import com.rensatec.localstorage.storage.Storage
import java.io.IOException
import java.security.GeneralSecurityException
import kotlin.reflect.KClass

object LocalStorage {

    /**
     * Shared by both warm-up variants, so mixing them still lets only the first one choose the
     * storage.
     */
    private var isInitialized = false

    lateinit var storage: Storage

    /**
     * Built-in factories: when the default is null, Boolean, Int, Float and Long fall back to
     * false, 0, 0F or 0L, while String keeps null as its default.
     */
    private val delegates = mutableMapOf<KClass<*>, (String?, Any?, Boolean) -> Delegate<*>>(
        String::class to { key, defaultValue, encrypted ->
            StringDelegate(
                storage = storage,
                name = key,
                default = defaultValue as String?,
                decrypt = encrypted
            )
        },
        Boolean::class to { key, defaultValue, encrypted ->
            BooleanDelegate(
                storage, key, defaultValue.valueOrDefault(false), encrypted
            )
        },
        Int::class to { key, defaultValue, encrypted ->
            IntDelegate(storage, key, defaultValue.valueOrDefault(0), encrypted)
        },
        Float::class to { key, defaultValue, encrypted ->
            FloatDelegate(storage, key, defaultValue.valueOrDefault(0F), encrypted)
        },
        Long::class to { key, defaultValue, encrypted ->
            LongDelegate(storage, key, defaultValue.valueOrDefault(0L), encrypted)
        }
    )

    @Throws(IOException::class, GeneralSecurityException::class)
    fun warmUpEncrypted(context: Context, ignoreBackup: Boolean = false) {
        // A second call, even with other arguments, keeps the first storage.
        if (!isInitialized) {
            storage = EncryptedSharedPreferencesStorage(context, ignoreBackup = ignoreBackup)
            isInitialized = true
        }
    }

    fun warmUp(
        context: Context,
        cipher: Cipher? = null,
        ignoreBackup: Boolean = false,
        storage: Storage = SharedPreferencesStorage(context, ignoreBackup = ignoreBackup, cipher = cipher)
    ) {
        if (!isInitialized) {
            // Qualified with this because the storage parameter shadows the property.
            this.storage = storage
            isInitialized = true
        }
    }

    fun <T: Any?> addDelegate(key: KClass<*>, creator: (String?, T, Boolean) -> Delegate<*>) {
        // Unchecked cast erases the creator's default type so it fits the shared map.
        delegates[key] = creator as (String?, Any?, Boolean) -> Delegate<*>
    }

    /**
     * Yields null when no factory is registered for exactly this KClass; subtypes are not matched.
     */
    fun <T> get(clazz: KClass<*>, key: String?, defaultValue: T, secure: Boolean): Delegate<*>? =
        delegates[clazz]?.invoke(key, defaultValue, secure)

}
