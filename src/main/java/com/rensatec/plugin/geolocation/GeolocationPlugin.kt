/*
 * Plugin with the GeolocationPlugin id that creates the shared geocoder during initialize and
 * serves its commands through GeolocationPluginCommandFactory.
 */
package com.rensatec.plugin.geolocation

import com.rensatec.androidtoolkit.plugin.Plugin
import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.androidtoolkit.plugin.component.PluginComponentContainer

class GeolocationPlugin : Plugin() {

    override fun getId(): String {
        return "GeolocationPlugin"
    }

    override fun initialize(components: PluginComponentContainer) {
        // The geocoder must be set before any address command runs, or its lateinit read throws.
        super.initialize(components)
        GeolocationInjector.warmUp(components.application)
    }

    override fun createCommandFactory(): CommandFactory {
        return GeolocationPluginCommandFactory()
    }
}
