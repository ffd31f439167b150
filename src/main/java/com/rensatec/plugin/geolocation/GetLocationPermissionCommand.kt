package com.rensatec.plugin.geolocation

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.PermissionCommand

fun getLocationPermission(): AbstractCommand<*> = GetLocationPermissionCommand()

/**
 * Asks for the location permission; answers an empty event once granted.
 */
class GetLocationPermissionCommand : PermissionCommand<Void>(Void::class.java, LOCATION_PERMISSIONS) {

    override fun executeWithPermissionsGranted() {
        mCommandCallback.sendEvent()
    }
}
