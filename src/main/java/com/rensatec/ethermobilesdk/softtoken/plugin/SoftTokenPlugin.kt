/*
 * Plugin with id "SoftToken". Each call to createCommandFactory builds a new
 * SoftTokenCommandFactory around the optional client, which is null by default.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin

import com.rensatec.androidtoolkit.plugin.Plugin
import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient

class SoftTokenPlugin(private val client: SoftTokenApiClient? = null) : Plugin() {
    override fun createCommandFactory() = SoftTokenCommandFactory(client)

    override fun getId() = ID

    companion object {
        const val ID = "SoftToken"
    }
}
