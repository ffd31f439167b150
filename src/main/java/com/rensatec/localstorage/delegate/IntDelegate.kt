/*
 * Maps an Int property onto one Storage key, which is name if set and otherwise the property's
 * name.
 */
package com.rensatec.localstorage.delegate

import com.rensatec.localstorage.storage.Storage
import kotlin.reflect.KProperty

class IntDelegate(
    private val storage: Storage,
    private val name: String? = null,
    private val default: Int = 0,
    private val decrypt: Boolean = false
) : Delegate<Int> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Int {
        // Storage returns Int?, so a null result becomes default here.
        return storage.getInt(name ?: property.name, default, decrypt) ?: default
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
        return storage.set(name ?: property.name, value, decrypt)
    }
}
