/*
 * Holds one shared instance of each QR provider, built when the object is first used, keyed by
 * string id.
 */
package com.rensatec.qr

import com.rensatec.qr.command.FromImageProvider
import com.rensatec.qr.command.ScanProvider

object QRProviderFactory {

    const val PROVIDER_SCAN_ML = "scan"
    const val PROVIDER_FROM_IMAGE = "fromimage"

    private val map = mutableMapOf<String, QRProvider<*, *>>().apply {
        this[PROVIDER_SCAN_ML] = ScanProvider()
        this[PROVIDER_FROM_IMAGE] = FromImageProvider()
    }

    /**
     * An unregistered id gives null.
     */
    fun getProvider(providerID: String) = map[providerID]
}
