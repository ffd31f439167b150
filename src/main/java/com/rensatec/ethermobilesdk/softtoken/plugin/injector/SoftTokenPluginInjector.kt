/*
 * Builds SoftTokenApiClient instances from a SoftTokenApi held by EtherManager. createClient asks
 * EtherManager for a registered SoftTokenApi. If none is returned, it builds one from the init
 * file reference and repository options and registers it with addApi. It then creates the client
 * from that API for the given context.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.injector

import android.content.Context
import com.rensatec.ethermobilesdk.ethercore.EtherManager
import com.rensatec.ethermobilesdk.softtoken.SoftTokenApi
import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiConfig
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException
import com.zenbetra.vinaccess.vintoken.sdk.repository.RepositoryOptions

object SoftTokenPluginInjector {

    /**
     * repositoryOptions defaults to RepositoryOptions.NO_EXPORT, and InitializationException is
     * declared to propagate to the caller.
     */
    @Throws(InitializationException::class)
    fun createClient(context: Context,
        initFileReference: Int,
        repositoryOptions: RepositoryOptions = RepositoryOptions.NO_EXPORT): SoftTokenApiClient {

        var softTokenApi = EtherManager.getApi(SoftTokenApi::class.java)

        // initFileReference and repositoryOptions are used only on this path, so they have no
        // effect when getApi already returns an API.
        if (softTokenApi == null) {

            softTokenApi = SoftTokenApi(createConfig(initFileReference, repositoryOptions))
            EtherManager.addApi(softTokenApi)
        }

        return softTokenApi.createClient(context)
    }


    private fun createConfig(initFileReference: Int,
        repositoryOptions: RepositoryOptions): SoftTokenApiConfig {

        return SoftTokenApiConfig(initFileReference, repositoryOptions)
    }
}
