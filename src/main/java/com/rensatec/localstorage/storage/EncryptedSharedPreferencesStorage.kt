/*
 * Stores primitive and String values in preferences built by EncryptedPreferences.create under a
 * master key alias from MasterKeys; the encrypt and decrypt flags of Storage are ignored by every
 * method here. Each typed read and write first runs handleBackup, which, when ignoreBackup is set,
 * compares the preferences with a NoBackupProperties store of the same file name. Preferences
 * holding data while that store is empty are wiped before the call goes on, and empty preferences
 * cause the store to be reset. remove, keys and clear skip this check.
 */
package com.rensatec.localstorage.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.rensatec.localstorage.backup.NoBackupProperties
import java.io.IOException
import java.security.GeneralSecurityException

/**
 * Construction can throw IOException or GeneralSecurityException, which MasterKeys.getOrCreate may
 * raise.
 */
class EncryptedSharedPreferencesStorage @Throws(IOException::class, GeneralSecurityException::class) constructor(
    context: Context,
    fileName: String = "local.storage.irl",
    private val ignoreBackup: Boolean = false
) : Storage {

    private val noBackupProperties = NoBackupProperties(context, fileName)

    private val preferences: SharedPreferences

    init {
        // Returns the alias of an AES-256 GCM key, creating it in the Android Keystore on first
        // use.
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        preferences =
            EncryptedPreferences.create(
                fileName,
                masterKeyAlias,
                context
            )
    }

    override fun set(key: String, value: Int, encrypt: Boolean) {
        handleBackup()
        // apply writes to disk asynchronously but updates the in-memory map at once, so a
        // following read already sees the value.
        preferences.edit().putInt(key, value).apply()
    }

    override fun set(key: String, value: Boolean, encrypt: Boolean) {
        handleBackup()
        preferences.edit().putBoolean(key, value).apply()
    }

    override fun set(key: String, value: Long, encrypt: Boolean) {
        handleBackup()
        preferences.edit().putLong(key, value).apply()
    }

    override fun set(key: String, value: Float, encrypt: Boolean) {
        handleBackup()
        preferences.edit().putFloat(key, value).apply()
    }

    override fun set(key: String, value: String?, encrypt: Boolean) {
        handleBackup()
        preferences.edit().putString(key, value).apply()
    }

    override fun getInt(key: String, default: Int, decrypt: Boolean): Int? {
        handleBackup()
        return preferences.getInt(key, default)
    }

    override fun getBoolean(key: String, default: Boolean, decrypt: Boolean): Boolean? {
        handleBackup()
        return preferences.getBoolean(key, default)
    }

    override fun getLong(key: String, default: Long, decrypt: Boolean): Long? {
        handleBackup()
        return preferences.getLong(key, default)
    }

    override fun getFloat(key: String, default: Float, decrypt: Boolean): Float? {
        handleBackup()
        return preferences.getFloat(key, default)
    }

    override fun getString(key: String, default: String?, decrypt: Boolean): String? {
        handleBackup()
        return preferences.getString(key, default)
    }

    override fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    override fun keys(): Set<String> {
        return preferences.all.keys
    }

    override fun clear() {
        preferences.edit().clear().apply()
    }

    private fun isPreferencesEmpty() : Boolean {
        return preferences.all.isEmpty()
    }

    private fun handleBackup() {
        // Without ignoreBackup no check runs, so restored data is kept.
        if(ignoreBackup)
            resetStorageIfNeeded()
    }

    private fun resetNoBackup() {
        noBackupProperties.reset()
    }

    private fun isNoBackupEmpty() : Boolean {
        return  noBackupProperties.isEmpty()
    }

    // Preferences with data but no no-backup marker were restored from a backup
    private fun isFromBackup() : Boolean {
        return isNoBackupEmpty() && !isPreferencesEmpty()
    }

    private fun removeBackup() {
        clear()
        noBackupProperties.reset()
    }

    private fun resetStorageIfNeeded() {
        when {
            // Example: after a restore, preferences hold keys but the no-backup store is empty, so
            // every key is cleared and the store reset; the next call finds empty preferences and
            // only resets the store again.
            isFromBackup() -> removeBackup()
            isPreferencesEmpty() -> resetNoBackup()
        }
    }
}
