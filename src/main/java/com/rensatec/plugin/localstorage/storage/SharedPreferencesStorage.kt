/*
 * Implements Storage by handing each save, lookup, removal and clear to the shared
 * LocalStorage.storage object, passing the encrypt or decrypt flag straight through.
 */
package com.rensatec.plugin.localstorage.storage

import com.rensatec.localstorage.LocalStorage

class SharedPreferencesStorage: Storage{
    override fun save(key: String, value: String, encrypt: Boolean) {
        LocalStorage.storage.set(key, value, encrypt)
    }

    override fun get(key: String, decrypt: Boolean): String? {
        return LocalStorage.storage.getString(key, null, decrypt)
    }

    override fun remove(key: String) {
        LocalStorage.storage.remove(key)
    }

    override fun clear() {
        LocalStorage.storage.clear()
    }
}
