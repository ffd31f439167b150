/*
 * Declares the typed writes and reads, removal, key listing and clearing that a local store
 * backend provides. Each call chooses whether the value passes through encryption.
 */
package com.rensatec.localstorage.storage

/**
 * Typed key/value store; values written with encrypt set are read back with decrypt set.
 */
interface Storage {
    fun set(key: String, value: Int, encrypt: Boolean)
    fun set(key: String, value: Boolean, encrypt: Boolean)
    fun set(key: String, value: Long, encrypt: Boolean)
    fun set(key: String, value: Float, encrypt: Boolean)
    fun set(key: String, value: String?, encrypt: Boolean)
    /**
     * The return type is nullable even though a default is passed, so callers must still handle
     * null.
     */
    fun getInt(key: String, default: Int, decrypt: Boolean): Int?
    fun getBoolean(key: String, default: Boolean, decrypt: Boolean): Boolean?
    fun getLong(key: String, default: Long, decrypt: Boolean): Long?
    fun getFloat(key: String, default: Float, decrypt: Boolean): Float?
    fun getString(key: String, default: String?, decrypt: Boolean): String?
    fun remove(key: String)
    fun keys(): Set<String>
    fun clear()
}
