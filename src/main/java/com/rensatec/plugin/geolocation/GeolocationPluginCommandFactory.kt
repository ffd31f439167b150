/*
 * Maps seven lowercase command ids to providers that wrap same-named function references, so each
 * command is looked up by its lowercase id string.
 */
package com.rensatec.plugin.geolocation

import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.androidtoolkit.plugin.command.factory.CommandProvider

class GeolocationPluginCommandFactory : CommandFactory() {
    init {
        addCommandProvider("clearwatchlocation", CommandProvider(::clearWatchLocation))
        addCommandProvider("getaddressfromlocation", CommandProvider(::getAddressFromLocation))
        addCommandProvider("getcurrentposition", CommandProvider(::getCurrentPosition))
        addCommandProvider("getlocationfromaddress", CommandProvider(::getLocationFromAddress))
        addCommandProvider("promptforlocationservice", CommandProvider(::promptForLocationService))
        addCommandProvider("watchlocation",  CommandProvider(::watchLocation))
        // Registration happens in init, so every instance of this factory holds all seven ids as
        // soon as it is constructed.
        addCommandProvider("getlocationpermission", CommandProvider(::getLocationPermission))
    }
}
