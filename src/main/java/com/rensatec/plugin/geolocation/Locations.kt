package com.rensatec.plugin.geolocation

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import org.json.JSONObject
import java.io.IOException

internal val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** The listeners of the running watches, removed by clearwatchlocation. */
internal val watches = mutableListOf<LocationListener>()

internal fun locationManager(context: Context) = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

/** The enabled providers that produce fixes of their own (the passive one only repeats them). */
internal fun activeProviders(manager: LocationManager) = manager.getProviders(true) - LocationManager.PASSIVE_PROVIDER

internal fun Location.toJson(): JSONObject =
    JSONObject().put("latitude", latitude).put("longitude", longitude).put("accuracy", accuracy.toDouble())

internal fun Address.text() = (0..maxAddressLineIndex).joinToString(", ") { getAddressLine(it) }

/**
 * Hands each fix to [onFix]. The status methods are abstract below API 30, so they are kept here.
 */
internal class FixListener(private val onFix: (Location) -> Unit) : LocationListener {
    override fun onLocationChanged(location: Location) = onFix(location)
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
}

/**
 * Looks up addresses with the plugin's geocoder and gives the first to [found]; none answers
 * ErrorNotFound, a failing service ErrorNotAvailable. From API 33 the lookup goes through a
 * listener ([listening]); below, the blocking call ([blocking]) runs on the command's thread.
 */
internal fun geocode(callback: CommandCallback, found: (Address) -> Unit,
                     blocking: (Geocoder) -> List<Address>?, listening: (Geocoder, Geocoder.GeocodeListener) -> Unit) {
    val answer = { addresses: List<Address>? ->
        if (addresses.isNullOrEmpty()) callback.sendError(GeolocationErrors.ErrorNotFound) else found(addresses[0])
    }
    val geocoder = GeolocationInjector.geocoder
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listening(geocoder, object : Geocoder.GeocodeListener {
                override fun onGeocode(addresses: MutableList<Address>) = answer(addresses)
                override fun onError(errorMessage: String?) = callback.sendError(Errors.ErrorNotAvailable)
            })
        } else {
            @Suppress("DEPRECATION")
            answer(blocking(geocoder))
        }
    } catch (e: IOException) {
        callback.sendError(Errors.ErrorNotAvailable)
    }
}
