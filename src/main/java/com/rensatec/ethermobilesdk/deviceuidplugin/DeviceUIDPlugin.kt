/*
 * Exposes the device uid feature as a plugin with id DeviceUID, passing its UIDApiClient on to the
 * command factory.
 */
package com.rensatec.ethermobilesdk.deviceuidplugin

import com.rensatec.androidtoolkit.plugin.Plugin
import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.ethermobilesdk.deviceuid.UIDApiClient

class DeviceUIDPlugin(private val uidClient: UIDApiClient) : Plugin() {

    /**
     * Each call builds a new factory.
     */
    override fun createCommandFactory(): CommandFactory {
        return DeviceUIDCommandFactory(uidClient)
    }

    override fun getId(): String {
        return ID
    }

    companion object {
        const val ID = "DeviceUID"
    }
}
