/*
 * A read-write property delegate whose receiver may be any non-null object.
 */
package com.rensatec.localstorage.delegate

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored in LocalStorage.
 */
interface Delegate<T> : ReadWriteProperty<Any, T> {
    override fun getValue(thisRef: Any, property: KProperty<*>): T
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T)
}
