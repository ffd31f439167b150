/*
 * Persists the uid through a MinSecureSharing instance named after key plus the .id extension, as
 * one link in the UIDStore chain.
 */
package com.rensatec.ethermobilesdk.deviceuid.store.impl

import android.content.Context
import com.rensatec.bbvasecuresharing.MinSecureSharing
import com.rensatec.ethermobilesdk.deviceuid.store.UIDStore

/**
 * Stores uid in a file.
 */
internal class FileStore(context: Context, override var nexStore: UIDStore?, override val key: String?) : UIDStore() {

    private val minSecureSharing: MinSecureSharing = MinSecureSharing.newInstance(context, key + EXTENSION)

    override fun save(uid: String?) {
        // With a null uid or key nothing is written, so any value stored earlier stays.
        if (uid != null && key != null) {
            minSecureSharing.put(key, uid)
        }
    }

    override fun get(): String? {
        // A null key yields null, so getUID moves on to nexStore.
        return key?.let { minSecureSharing[it] }
    }

    companion object {
        const val EXTENSION = ".id"
    }
}
