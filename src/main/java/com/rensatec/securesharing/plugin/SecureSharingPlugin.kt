/*
 * Exposes the secure sharing commands as a plugin with the id SecureSharing, handing its client to
 * a new SecureSharingCommandFactory on each createCommandFactory call.
 */
package com.rensatec.securesharing.plugin

import com.rensatec.androidtoolkit.plugin.Plugin
import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.ethermobilesdk.securesharing.SecureSharingApiClient

class SecureSharingPlugin(private val sSharingClient: SecureSharingApiClient) : Plugin() {

    companion object {
        const val ID = "SecureSharing"
    }

    override fun getId(): String {
        return ID
    }

    override fun createCommandFactory(): CommandFactory {
        return SecureSharingCommandFactory(sSharingClient)
    }

}
