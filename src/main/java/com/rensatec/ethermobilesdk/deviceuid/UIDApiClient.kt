package com.rensatec.ethermobilesdk.deviceuid

import android.app.Application
import com.rensatec.ethermobilesdk.ethercore.EtherClient

/**
 * Android UID API Client
 */
object UIDApiClient : EtherClient {

    /**
     * Init de UIDApiClient
     * It initis the Android UID plugin using the UIDApiConfig params
     *
     * @param context [Context]
     * @param config [UIDApiConfig]
     */
    internal fun init(context: Application, config: UIDApiConfig) {
        // Both branches pass the same account value, so a null account reaches initialize either
        // way.
        if (config.account == null) {
            AndroidUID.initialize(context, null, config.share)
        } else {
            AndroidUID.initialize(context, config.account, config.share)
        }
    }

    /**
     * Returns device uid
     *
     * If sharing is enabled, WRITE_EXTERNAL_STORAGE permission is required to share uid between apps.
     * First Time use, generate a uid.
     *
     * @param shortened if true returns short uid (32 characters), if false returns long uid (128 characters)
     * @return the uid or null if error
     */
    fun getUID(shortened: Boolean): String? {
        return AndroidUID.getUID(shortened)
    }
}
