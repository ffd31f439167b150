/*
 * Keeps a registry of factory lambdas keyed by class. add stores one lambda per type, replacing
 * any earlier one, and get calls it again on every lookup.
 */
package com.rensatec.ethermobilesdk.deviceinfo.plugin.di

import kotlin.reflect.KClass

object DeviceInfoInjector {
    var map: MutableMap<KClass<*>, () -> Any> = mutableMapOf()

    inline fun <reified T : Any> add(noinline value: () -> T) {
        map[T::class] = value
    }

    inline fun <reified T : Any> get(): T = map[T::class]?.invoke() as T
}
