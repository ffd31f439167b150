/*
 * Reads and writes a Long property through Storage, using name when it is non-null and the
 * property's name otherwise.
 */
package com.rensatec.localstorage.delegate

import com.rensatec.localstorage.storage.Storage
import kotlin.reflect.KProperty

class LongDelegate(
    private val storage: Storage,
    private val name: String? = null,
    private val default: Long = 0L,
    private val decrypt: Boolean = false
) : Delegate<Long> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Long {
        // Default goes to storage and is used again here when storage returns null.
        return storage.getLong(name ?: property.name, default, decrypt) ?: default
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
        return storage.set(name ?: property.name, value, decrypt)
    }
}
