package com.rensatec.plugin.geolocation

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest

/**
 * Request code of the location-settings dialog; the hosting activity stores its outcome in
 * onActivityResult.
 */
const val REQUEST_LOCATION_SETTINGS = 20001

/**
 * The settings a high-accuracy location needs, checked by the home screen and by
 * promptforlocationservice.
 */
fun locationSettingsRequest(): LocationSettingsRequest {
    val locationRequest = LocationRequest.create().apply {
        interval = 10000
        fastestInterval = 5000
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }
    return LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build()
}
