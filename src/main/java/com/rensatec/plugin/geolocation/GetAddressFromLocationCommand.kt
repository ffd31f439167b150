/*
 * Reverse-geocodes the given coordinates in background mode, asking for at most one address and
 * answering with its joined lines.
 */
package com.rensatec.plugin.geolocation

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback

fun getAddressFromLocation(): AbstractCommand<*> = GetAddressFromLocationCommand()

/**
 * Answers the address text (its lines joined by ", ") of {latitude, longitude}.
 */
class GetAddressFromLocationCommand : AbstractCommand<LocationParams>(LocationParams::class.java, MODE_BACKGROUND) {

    override fun execute(params: LocationParams, callback: CommandCallback) {
        // The same lookup is passed both as a blocking call and as a listener call, and geocode
        // picks one by API level; the 1 limits each form to a single result.
        geocode(callback, { callback.sendEvent(it.text()) },
            { it.getFromLocation(params.latitude, params.longitude, 1) },
            { geocoder, listener -> geocoder.getFromLocation(params.latitude, params.longitude, 1, listener) })
    }
}
