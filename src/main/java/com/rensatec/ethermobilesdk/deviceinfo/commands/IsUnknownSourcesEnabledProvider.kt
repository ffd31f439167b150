/*
 * Tells whether apps may be installed from unknown sources. It uses the per-app install permission
 * on API 26 and above, and the global secure setting below that.
 */
package com.rensatec.ethermobilesdk.deviceinfo.commands

import android.content.Context
import android.os.Build
import android.provider.Settings

import com.rensatec.ethermobilesdk.deviceinfo.DeviceInfoProvider

internal class IsUnknownSourcesEnabledProvider : DeviceInfoProvider<Void, Boolean?> {

    @Suppress("DEPRECATION")
    override fun execute(context: Context?, params: Void?): Boolean? {
        return try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context?.packageManager?.canRequestPackageInstalls() ?: false
            } else {
                Settings.Secure.getInt(
                    context?.contentResolver,
                    Settings.Secure.INSTALL_NON_MARKET_APPS
                ) == 1
            }
        } catch (e: Settings.SettingNotFoundException) {
            // A missing INSTALL_NON_MARKET_APPS setting counts as disabled; on API 26 and above a
            // null context also gives false.
            false
        }
    }
}
