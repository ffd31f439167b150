/*
 * Starts a continuous location watch: one listener joins the shared watches list and receives
 * fixes from every active provider on the main looper.
 */
package com.rensatec.plugin.geolocation

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import android.os.Looper
import com.rensatec.androidtoolkit.plugin.command.PermissionCommand

fun watchLocation(): AbstractCommand<*> = WatchLocationCommand()

/**
 * Sends {latitude, longitude, accuracy} for every new fix of the enabled providers until
 * clearwatchlocation.
 */
class WatchLocationCommand : PermissionCommand<Void>(Void::class.java, LOCATION_PERMISSIONS) {

    override fun isContinuous() = true

    override fun executeWithPermissionsGranted() {
        val manager = locationManager(mApplication)
        val providers = activeProviders(manager)
        // Fails before registering anything, so a failed watch leaves the watches list unchanged.
        if (providers.isEmpty()) {
            mCommandCallback.sendError(GeolocationErrors.ErrorLocationDisabled)
            return
        }
        val listener = FixListener { mCommandCallback.sendEvent(it.toJson()) }
        // Added to watches so clearWatchLocation can remove it; each call adds another listener,
        // and all of them stop together.
        watches.add(listener)
        providers.forEach { manager.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper()) }
    }
}
