/*
 * Builds secure sharing clients by reusing one API registered with EtherManager, and creates and
 * registers that API from the config only when none exists yet.
 */
package com.rensatec.securesharing.plugin.di

import android.content.Context
import com.rensatec.ethermobilesdk.ethercore.EtherManager
import com.rensatec.ethermobilesdk.securesharing.SecureSharingApi
import com.rensatec.ethermobilesdk.securesharing.SecureSharingApiClient
import com.rensatec.ethermobilesdk.securesharing.SecureSharingApiConfig

object SecureSharingInjection : Injections {

    override fun createConfig(configFilePath: String?): SecureSharingApiConfig {
        return SecureSharingApiConfig(configFilePath)
    }

    override fun createClient(context: Context, configFilePath: String?): SecureSharingApiClient {
        var api: SecureSharingApi? = EtherManager.getApi(SecureSharingApi::class.java)

        // The config path is used only in this branch, so once an API is registered, later paths
        // have no effect.
        if (api == null) {
            val config = createConfig(configFilePath)

            api = SecureSharingApi(config)
            EtherManager.addApi(api)
        }

        return api.createClient(context)
    }
}
