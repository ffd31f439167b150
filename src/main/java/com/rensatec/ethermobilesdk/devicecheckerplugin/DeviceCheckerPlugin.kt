package com.rensatec.ethermobilesdk.devicecheckerplugin

import com.rensatec.androidtoolkit.plugin.Plugin
import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.ethermobilesdk.devicechecker.DeviceChecker

/**
 * Exposes the device checks to the plugin framework under the id DeviceChecker.
 */
class DeviceCheckerPlugin(private val checker: DeviceChecker) : Plugin() {

    override fun createCommandFactory(): CommandFactory {
        return DeviceCheckerCommandFactory(checker)
    }

    override fun getId(): String {
        return ID
    }

    companion object {
        const val ID = "DeviceChecker"
    }
}
