package com.rensatec.ethermobilesdk.deviceuidplugin.command.response

import com.rensatec.androidtoolkit.plugin.response.ErrorMessage

enum class DeviceUIDErrors : ErrorMessage {
    /**
     * The permission is denied by the user forever.
     */
    ERROR_PERMISSION_DENIED_FOREVER {
        // Numeric code reported to callers alongside the message for a permanent permission
        // denial.
        override val code: Int = 5
        override val message: String = "Permission denied forever"
    }
}
