/*
 * Backs a Boolean property with Storage, keyed by name when given or else by the property's name,
 * passing decrypt to reads and writes.
 */
package com.rensatec.localstorage.delegate

import com.rensatec.localstorage.storage.Storage
import kotlin.reflect.KProperty

class BooleanDelegate(
    private val storage: Storage,
    private val name: String? = null,
    private val default: Boolean = false,
    private val decrypt: Boolean = false
) : Delegate<Boolean> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
        // Storage may return null, so default is applied again here.
        return storage.getBoolean(name ?: property.name, default, decrypt) ?: default
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        return storage.set(name ?: property.name, value, decrypt)
    }
}
