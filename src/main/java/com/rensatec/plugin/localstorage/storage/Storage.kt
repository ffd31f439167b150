package com.rensatec.plugin.localstorage.storage

/**
 * Where the plugin keeps its values.
 */
interface Storage {
    fun save(key: String, value: String, encrypt: Boolean)
    fun get(key: String, decrypt: Boolean): String?
    fun remove(key: String)
    fun clear()
}
