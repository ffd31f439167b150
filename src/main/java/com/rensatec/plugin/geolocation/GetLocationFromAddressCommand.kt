/*
 * Geocodes an address text to coordinates in background mode and answers with the latitude and
 * longitude of the first match.
 */
package com.rensatec.plugin.geolocation

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import org.json.JSONObject

fun getLocationFromAddress(): AbstractCommand<*> = GetLocationFromAddressCommand()

/**
 * Answers {latitude, longitude} of the first place found for {address}.
 */
class GetLocationFromAddressCommand : AbstractCommand<AddressParams>(AddressParams::class.java, MODE_BACKGROUND) {

    override fun execute(params: AddressParams, callback: CommandCallback) {
        // Both lookup forms ask for at most one result; geocode picks one by API level and answers
        // ErrorNotFound when the list is empty.
        geocode(callback, { callback.sendEvent(JSONObject().put("latitude", it.latitude).put("longitude", it.longitude)) },
            { it.getFromLocationName(params.address, 1) },
            { geocoder, listener -> geocoder.getFromLocationName(params.address, 1, listener) })
    }
}
