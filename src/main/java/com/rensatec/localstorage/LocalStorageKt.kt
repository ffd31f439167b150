/*
 * pref asks LocalStorage for a Delegate matching the reified type T, and valueOrDefault swaps a
 * null default for a typed fallback.
 */
@file:JvmName("LocalStorageKt")

package com.rensatec.localstorage

import com.rensatec.localstorage.delegate.Delegate

inline fun <reified T> pref(
    value: T? = null,
    key: String? = null,
    secure: Boolean = false
): Delegate<T> {
    return (LocalStorage.get(T::class, key, value, secure) as Delegate<T>)
}

internal fun <T> Any?.valueOrDefault(default: T): T {
    return (if (this == null) default else this) as T
}
