/*
 * Backs a Float property with Storage under name or the property's own name, with decrypt also
 * choosing the encrypted write path.
 */
package com.rensatec.localstorage.delegate

import com.rensatec.localstorage.storage.Storage
import kotlin.reflect.KProperty

class FloatDelegate(
    private val storage: Storage,
    private val name: String? = null,
    private val default: Float = 0.0f,
    private val decrypt: Boolean = false
) : Delegate<Float> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Float {
        // A null from storage, as on the decrypt path, falls back to default.
        return storage.getFloat(name ?: property.name, default, decrypt) ?: default
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Float) {
        return storage.set(name ?: property.name, value, decrypt)
    }
}
