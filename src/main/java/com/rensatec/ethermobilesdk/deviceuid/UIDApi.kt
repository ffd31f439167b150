package com.rensatec.ethermobilesdk.deviceuid

import android.app.Application
import android.content.Context
import com.rensatec.ethermobilesdk.ethercore.EtherApi

/**
 * The SDK device UID API
 * @property uidApiConfig [UIDApiConfig] - UID API Settings
 */
class UIDApi(config: UIDApiConfig) : EtherApi<UIDApiClient> {

    // ----------------------------------------------------------
    // region PROPERTIES
    // ----------------------------------------------------------

    private var uidApiConfig: UIDApiConfig = config

    // endregion

    // ----------------------------------------------------------
    // region CREATE API METHODS
    // ----------------------------------------------------------

    /**
     * Create the [UIDApiClient] to use.
     *
     * @param context
     * @return [UIDApiClient]
     */
    override fun createClient(context: Context): UIDApiClient = initUidClient(context.applicationContext as Application, uidApiConfig)

    /**
     * Init the [UIDApiClient]. [UIDApiClient] can only be initiated once,
     * if it is already initialized this method returns the instance to the current [UIDApiClient].
     *
     * @param context [Context] - Android context
     * @param config [UIDApiConfig] - The [UIDApiClient] configuration to turn on
     * @return [UIDApiClient] - The client instance
     */
    private fun initUidClient(context: Application, config: UIDApiConfig): UIDApiClient {
        // AndroidUID throws on a second initialize, so this check makes repeated createClient
        // calls return the same object, and a config passed later is ignored.
        if (!AndroidUID.isInit) {
            UIDApiClient.init(context, config)
        }
        return UIDApiClient
    }

    // endregion
}
