/*
 * Gives two mock-location signals: whether another installed app requests ACCESS_MOCK_LOCATION,
 * and whether a given Location fix was flagged by the platform as coming from a mock provider.
 */
package com.rensatec.ethermobilesdk.devicechecker.location

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import com.rensatec.ethermobilesdk.devicechecker.util.EtherPackageInfo

class LocationApi(
    private val context: Context
) {
    /**
     * Loads each installed app's requested permissions. Any exception during the scan turns the
     * whole result into false instead of propagating.
     */
    fun isAnyMockLocationAppInstalled(): Boolean = runCatching {
        with(context.packageManager) {
            getInstalledApplications(PackageManager.GET_META_DATA).any { applicationInfo ->
                getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS).run {
                    EtherPackageInfo(this).requestPermission?.any {
                        it == ACCESS_MOCK_LOCATION_PERMISSION
                    } ?: false && applicationInfo.packageName != context.packageName
                }
            }
        }
    }.getOrDefault(false)

    fun isLocationFromMockProvider(location: Location): Boolean = location.isFromMockProvider

    companion object {
        const val ACCESS_MOCK_LOCATION_PERMISSION = "android.permission.ACCESS_MOCK_LOCATION"
    }
}
