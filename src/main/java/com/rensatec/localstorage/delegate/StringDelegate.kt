/*
 * Backs a nullable String property with Storage; unlike the number delegates it returns storage's
 * result as is, so null can reach the caller.
 */
package com.rensatec.localstorage.delegate

import com.rensatec.localstorage.storage.Storage
import kotlin.reflect.KProperty

class StringDelegate(
    private val storage: Storage,
    private val name: String? = null,
    private val default: String? = null,
    private val decrypt: Boolean = false
) : Delegate<String?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): String? {
        return storage.getString(name ?: property.name, default, decrypt)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
        // Null is passed on to storage as well.
        storage.set(name ?: property.name, value, decrypt)
    }
}
