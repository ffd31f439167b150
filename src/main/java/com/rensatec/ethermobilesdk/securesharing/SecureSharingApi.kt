/*
 * Acts as the registrable entry point for secure sharing; each createClient call builds a new
 * client from the stored config.
 */
package com.rensatec.ethermobilesdk.securesharing

import android.content.Context

import com.rensatec.ethermobilesdk.ethercore.EtherApi

class SecureSharingApi(
    private var secureSharingConfig: SecureSharingApiConfig
) : EtherApi<SecureSharingApiClient> {

    override fun createClient(context: Context): SecureSharingApiClient {
        return SecureSharingApiClient(context, secureSharingConfig)
    }
}
