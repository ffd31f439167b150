/*
 * ErrorNotFound comes from geocoding that finds nothing; ErrorLocationDisabled comes from commands
 * that find no active provider.
 */
package com.rensatec.plugin.geolocation

import com.rensatec.androidtoolkit.plugin.response.ErrorMessage

/**
 * Errors of the Geolocation plugin.
 */
enum class GeolocationErrors(override val code: Int, override val message: String) : ErrorMessage {
    ErrorNotFound(404, "No address or location found"),
    ErrorLocationDisabled(503, "No location provider enabled")
}
