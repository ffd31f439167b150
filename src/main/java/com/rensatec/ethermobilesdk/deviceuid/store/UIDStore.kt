package com.rensatec.ethermobilesdk.deviceuid.store

/**
 * Represents a store used to save/get device identifiers.
 */
abstract class UIDStore {

    protected abstract var nexStore: UIDStore?

    protected abstract val key: String?

    /**
     * Saves the uid.
     */
    protected abstract fun save(uid: String?)

    /**
     * Obtains the uid.
     * @return uid uid
     */
    protected abstract fun get(): String?

    /**
     * Saves the uid on all stores.
     * @param uid uid
     */
    fun saveUID(uid: String?) {
        // Writes go to this store first, then recurse down the whole chain, so every store ends up
        // holding the same uid.
        save(uid)
        nexStore?.saveUID(uid)
    }

    /**
     * Obtains the uid from this store, falling back to the next store.
     */
    fun getUID(): String? {
        return get() ?: nexStore?.getUID()
    }

}
