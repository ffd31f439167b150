/*
 * Keeps the uid in an in-process Cache at the front of the UIDStore chain.
 */
package com.rensatec.ethermobilesdk.deviceuid.store.impl

import com.rensatec.ethermobilesdk.deviceuid.Cache
import com.rensatec.ethermobilesdk.deviceuid.store.UIDStore

/**
 * Stores uid in cache during execution time
 */
class MemoryStore(override var nexStore: UIDStore?,
                  override val key: String?) : UIDStore() {

    private val cache = Cache<String?>()

    override fun save(uid: String?) {
        cache.refresh(uid)
    }

    override fun get(): String? {
        // A cache hit is written back through save before being returned; a miss asks nexStore for
        // its uid.
        return cache.getValue()?.let {
            save(it)
            it
        } ?: nexStore?.getUID()
    }
}
