/*
 * Reports whether developer settings are on, meaning the stored flag equals 1.
 */
package com.rensatec.ethermobilesdk.devicechecker.developer

import android.content.Context
import android.provider.Settings

class DeveloperApi(private val context: Context) {

    fun isDeveloperModeEnabled(): Boolean {
        // A missing or unreadable setting throws, and this maps it to false.
        return runCatching {
            Settings.Secure.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) == 1
        }.getOrDefault(false)
    }
}
