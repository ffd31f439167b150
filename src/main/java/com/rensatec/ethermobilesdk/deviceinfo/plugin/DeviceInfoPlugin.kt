package com.rensatec.ethermobilesdk.deviceinfo.plugin

import com.rensatec.androidtoolkit.plugin.Plugin
import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory

/**
 * Exposes the device info providers to the plugin framework under the id DeviceInfo.
 */
class DeviceInfoPlugin : Plugin() {

    override fun createCommandFactory(): CommandFactory {
        return DeviceInfoCommandFactory()
    }

    override fun getId(): String {
        return ID
    }

    companion object {
        const val ID = "DeviceInfo"
    }
}
