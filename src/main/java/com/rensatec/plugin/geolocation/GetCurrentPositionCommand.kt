/*
 * Answers one position once the location permissions are granted, preferring a cached fix over
 * waiting for a new one.
 */
package com.rensatec.plugin.geolocation

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import android.os.Looper
import com.rensatec.androidtoolkit.plugin.command.PermissionCommand

fun getCurrentPosition(): AbstractCommand<*> = GetCurrentPositionCommand()

/**
 * Answers {latitude, longitude, accuracy}: the newest last known fix, else the next fix of any
 * enabled provider.
 */
class GetCurrentPositionCommand : PermissionCommand<Void>(Void::class.java, LOCATION_PERMISSIONS) {

    override fun executeWithPermissionsGranted() {
        val manager = locationManager(mApplication)
        // Includes the passive provider. maxByOrNull on time picks the newest fix; for example,
        // fixes at 1000 ms and 5000 ms give the one at 5000 ms.
        val last = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (last != null) {
            mCommandCallback.sendEvent(last.toJson())
            return
        }
        val providers = activeProviders(manager)
        if (providers.isEmpty()) {
            mCommandCallback.sendError(GeolocationErrors.ErrorLocationDisabled)
            return
        }
        // lateinit lets the listener refer to itself, so it can unregister from every provider on
        // its first fix.
        lateinit var listener: FixListener
        listener = FixListener {
            manager.removeUpdates(listener)
            mCommandCallback.sendEvent(it.toJson())
        }
        // Callbacks run on the main looper. No timeout is set, so nothing is answered until some
        // provider reports a fix.
        providers.forEach { manager.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper()) }
    }
}
