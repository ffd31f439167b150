/*
 * Reports whether the device runs exactly Android Q; earlier or later API levels give false.
 */
package com.rensatec.ethermobilesdk.softtoken.util

import android.os.Build

class DeviceInfoUtil {

    private fun getDeviceAndroidVersion(): Int {
        return Build.VERSION.SDK_INT
    }

    fun isAndroidQ(): Boolean {
        return this.getDeviceAndroidVersion() == Build.VERSION_CODES.Q
    }
}
