/*
 * Stores values in a private SharedPreferences file, optionally passing them through a Cipher. A
 * typed value written with encrypt set is turned into its string form and stored by the String
 * setter, which encrypts it; reads with decrypt set go back through getString and parse the
 * decrypted text. Without encrypt the value keeps its native type, so a key must be read with the
 * same flag it was written with. Before each typed read and write, handleBackup clears data
 * restored from a backup when ignoreBackup is set.
 */
package com.rensatec.localstorage.storage

import android.content.Context
import com.rensatec.localstorage.backup.NoBackupProperties

class SharedPreferencesStorage(
    context: Context,
    fileName: String = "local.storage.irl",
    private val ignoreBackup: Boolean = false,
    private val cipher: Cipher? = null
) : Storage {

    private val preferences =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    private val noBackupProperties = NoBackupProperties(context, fileName)

    override fun set(key: String, value: Int, encrypt: Boolean) {
        handleBackup()

        // When encrypt is true, !encrypt is false, so the value is converted to a string and sent
        // through the encrypting String setter; otherwise it is stored with its own type.
        when (!encrypt) {
            false -> set(key, value.toString(), true)
            else -> preferences.edit().putInt(key, value).apply()
        }
    }

    override fun set(key: String, value: Boolean, encrypt: Boolean) {
        handleBackup()
        when (!encrypt) {
            false -> set(key, value.toString(), true)
            else -> preferences.edit().putBoolean(key, value).apply()
        }
    }

    override fun set(key: String, value: Long, encrypt: Boolean) {
        handleBackup()
        when (!encrypt) {
            false -> set(key, value.toString(), true)
            else -> preferences.edit().putLong(key, value).apply()
        }
    }

    override fun set(key: String, value: Float, encrypt: Boolean) {
        handleBackup()
        when (!encrypt) {
            false -> set(key, value.toString(), true)
            else -> preferences.edit().putFloat(key, value).apply()
        }
    }

    override fun set(key: String, value: String?, encrypt: Boolean) {
        // The check comes before any write, so a missing Cipher leaves the file untouched.
        if (encrypt && cipher == null)
            throw UnsupportedOperationException("In order to encrypt or decrypt any value you must provide a Cipher")

        handleBackup()

        // Past the check, cipher is non-null whenever encrypt is set; a null result makes
        // putString remove the key, as SharedPreferences treats null like remove.
        val encryptedValue = if (encrypt) cipher?.encrypt(value) else value
        preferences.edit().putString(key, encryptedValue).apply()
    }

    override fun getInt(key: String, default: Int, decrypt: Boolean): Int? {
        handleBackup()
        return when {
            !decrypt -> preferences.getInt(key, default)
            else -> {
                // Passing null as default lets a missing key come back as null, which the
                // delegates replace with their own default; text that does not parse makes toInt
                // throw NumberFormatException.
                val stringValue = getString(key, null, true)
                stringValue?.toInt()
            }
        }
    }

    override fun getBoolean(key: String, default: Boolean, decrypt: Boolean): Boolean? {
        handleBackup()
        return when {
            !decrypt -> preferences.getBoolean(key, default)
            else -> {
                val stringValue = getString(key, null, true)
                stringValue?.toBoolean()
            }
        }
    }

    override fun getLong(key: String, default: Long, decrypt: Boolean): Long? {
        handleBackup()
        return when {
            !decrypt -> preferences.getLong(key, default)
            else -> {
                val stringValue = getString(key, null, true)
                stringValue?.toLong()
            }
        }
    }

    override fun getFloat(key: String, default: Float, decrypt: Boolean): Float? {
        handleBackup()
        return when {
            !decrypt -> preferences.getFloat(key, default)
            else -> {
                val stringValue = getString(key, null, true)
                stringValue?.toFloat()
            }
        }
    }

    override fun getString(key: String, default: String?, decrypt: Boolean): String? {
        handleBackup()
        // The raw value is read without a default, so default is applied only after decryption,
        // and a missing key still passes null to decrypt.
        val value = preferences.getString(key, null)

        if (decrypt && cipher == null)
            throw UnsupportedOperationException("In order to encrypt or decrypt any value you must provide a Cipher")

        val decryptedValue = when (decrypt) {
            true -> cipher?.decrypt(value)
            else -> value
        }
        // Example: with the key absent and decrypt false, value is null, so default is returned.
        return decryptedValue ?: default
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
            // Order matters: a restored file is non-empty, so the first branch catches it before
            // the empty check; a file with data and a marker matches neither branch and is left as
            // is.
            isFromBackup() -> removeBackup()
            isPreferencesEmpty() -> resetNoBackup()
        }
    }
}
