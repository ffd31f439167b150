package com.rensatec.ethermobilesdk.ethercore

import android.content.Context

/**
 * Each implementation builds a client of type T; registration with EtherManager is keyed by the
 * implementation's class.
 */
interface EtherApi<T : EtherClient?> {
    /**
     * Creates a client for the specified API.
     *
     * @param context A context.
     * @return The client.
     */
    @Throws(
        com.rensatec.sl.ar.android.sslpinning.exception.InitializationException::class,
        com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException::class
    )
    /**
     * May throw either library's InitializationException, depending on the implementation.
     */
    fun createClient(context: Context): T
}
