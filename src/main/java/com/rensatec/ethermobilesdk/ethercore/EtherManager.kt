/*
 * Holds one shared registry of API objects keyed by runtime class; addApi returns the manager, so
 * calls can be chained.
 */
package com.rensatec.ethermobilesdk.ethercore

object EtherManager {

    private val map: MutableMap<Class<out EtherApi<*>>, EtherApi<*>> = LinkedHashMap()

    fun addApi(etherApi: EtherApi<*>): EtherManager {
        map[etherApi.javaClass] = etherApi
        return this
    }

    inline fun <reified T : EtherApi<*>> getApi(): T? {
        return getApi(T::class.java)
    }

    fun <T : EtherApi<*>> getApi(clazz: Class<T>): T? {
        // A lookup only matches the exact class that was registered, not a supertype.
        return map[clazz] as T?
    }

    fun getApiCount(): Int {
        return map.size
    }
}
