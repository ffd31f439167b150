/*
 * Creates the soft token client at most once per API object. The first successful createClient
 * call initializes the SoftTokenApiClient object and caches it, and later calls reuse it. Any
 * initialization failure is turned into an exception by InitializationErrorManager and then
 * thrown.
 */
package com.rensatec.ethermobilesdk.softtoken

import android.content.Context

import com.rensatec.ethermobilesdk.ethercore.EtherApi
import com.rensatec.ethermobilesdk.softtoken.manager.InitializationErrorManager
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException

class SoftTokenApi(
    private var softTokenApiConfig: SoftTokenApiConfig
) : EtherApi<SoftTokenApiClient> {

    private var softTokenApiClient: SoftTokenApiClient? = null

    @Throws(InitializationException::class)
    override fun createClient(context: Context): SoftTokenApiClient {
        // Once a client is cached, the context passed here is not used.
        return softTokenApiClient ?: initSoftTokenClient(context)
    }

    @Throws(InitializationException::class)
    private fun initSoftTokenClient(context: Context) = try {
        // The presence of repository options decides which initializer runs.
        if (softTokenApiConfig.repositoryOptions != null) {
            SoftTokenApiClient.initWithRepository(context, softTokenApiConfig)
        } else {
            SoftTokenApiClient.init(context, softTokenApiConfig)
        }
        softTokenApiClient = SoftTokenApiClient
        SoftTokenApiClient
    } catch (e: Exception) {
        throw InitializationErrorManager(context).handlerException(e)
    }
}
