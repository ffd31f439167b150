package com.rensatec.plugin.geolocation

import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory
import com.rensatec.androidtoolkit.plugin.command.factory.CommandProvider

/**
 * Maps each lowercase command name to a provider that builds its command. The provider functions
 * are top-level in this package, and a name not registered here gets no command.
 */
class GeolocationPluginCommandFactory : CommandFactory() {
    init {
        addCommandProvider("clearwatchlocation", CommandProvider<ClearWatchLocationCommand>(::clearWatchLocation))
        addCommandProvider("getaddressfromlocation", CommandProvider<GetAddressFromLocationCommand>(::getAddressFromLocation))
        addCommandProvider("getcurrentposition", CommandProvider<GetCurrentPositionCommand>(::getCurrentPosition))
        addCommandProvider("getlocationfromaddress", CommandProvider<GetLocationFromAddressCommand>(::getLocationFromAddress))
        addCommandProvider("promptforlocationservice", CommandProvider<PromptForLocationServiceCommand>(::promptForLocationService))
        addCommandProvider("watchlocation",  CommandProvider<WatchLocationCommand>(::watchLocation))
        addCommandProvider("getlocationpermission", CommandProvider<GetLocationPermissionCommand>(::getLocationPermission))
    }
}
