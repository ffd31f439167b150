package com.rensatec.plugin.geolocation

import android.content.Context
import android.location.Geocoder

/**
 * The geocoder the address commands share; set when the plugin is initialized.
 */
object GeolocationInjector {

    lateinit var geocoder: Geocoder

    fun warmUp(context: Context) {
        geocoder = Geocoder(context)
    }
}
