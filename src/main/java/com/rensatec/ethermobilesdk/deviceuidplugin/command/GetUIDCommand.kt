/*
 * Answers the getuid action once write-storage permission has been handled: it asks UIDApiClient
 * for the uid, shortened or not as the params say, and sends it as an event or reports an error. A
 * permanently denied permission yields a dedicated error instead of the base-class handling.
 */
package com.rensatec.ethermobilesdk.deviceuidplugin.command

import android.Manifest
import com.rensatec.androidtoolkit.plugin.command.PermissionCommand
import com.rensatec.androidtoolkit.plugin.permission.PermissionReport
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.ethermobilesdk.deviceuid.UIDApiClient
import com.rensatec.ethermobilesdk.deviceuidplugin.command.params.GetUIDParams
import com.rensatec.ethermobilesdk.deviceuidplugin.command.response.DeviceUIDErrors

internal class GetUIDCommand(private val uidClient: UIDApiClient) : PermissionCommand<GetUIDParams>(GetUIDParams::class.java, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

    override fun executeWithPermissionsGranted() {
        // Null params are reported as malformed.
        if (mParams == null) {
            mCommandCallback?.sendError(Errors.ErrorMalformedParam)
        } else {
            val uid = uidClient.getUID(mParams!!.shortened)
            // A null uid, or a missing callback, leads to the default error; with no callback that
            // error send is skipped too.
            if (uid != null && mCommandCallback != null) {
                mCommandCallback.sendEvent(uid)
            } else {
                mCommandCallback?.sendError(Errors.ErrorDefault)
            }
        }
    }

    override fun onRequestPermissionFinish(report: PermissionReport?) {
        if (report!!.hasPermanentlyDeniedAnyPermission()) {
            mCommandCallback?.sendError(DeviceUIDErrors.ERROR_PERMISSION_DENIED_FOREVER)
        } else {
            super.onRequestPermissionFinish(report)
        }
    }
}
