/*
 * Registers a single command, mapping the getuid action to a provider that wraps the given
 * UIDApiClient in a GetUIDCommand.
 */
package com.rensatec.ethermobilesdk.deviceuidplugin

import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.androidtoolkit.plugin.command.factory.CommandProvider
import com.rensatec.ethermobilesdk.deviceuid.UIDApiClient
import com.rensatec.ethermobilesdk.deviceuidplugin.command.GetUIDCommand

internal class DeviceUIDCommandFactory(client: UIDApiClient) : CommandFactory() {

    init {
        addCommandProvider(ACTION_GET_UID, object : CommandProvider {
            // Each create returns a new command, so per-request params and callback are not shared
            // between calls.
            override fun create(): GetUIDCommand {
                return GetUIDCommand(client)
            }
        })
    }

    companion object {
        const val ACTION_GET_UID = "getuid"
    }
}
