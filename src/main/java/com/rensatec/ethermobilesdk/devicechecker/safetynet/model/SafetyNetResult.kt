package com.rensatec.ethermobilesdk.devicechecker.safetynet.model

import com.rensatec.ethermobilesdk.devicechecker.exception.DeviceCheckerException

/**
 * The outcome of a SafetyNet call: its data or the failure.
 */
sealed class SafetyNetResult<out T> {
    data class Success<out T>(val data: T) : SafetyNetResult<T>()

    data class Error<out T>(val exception: DeviceCheckerException) : SafetyNetResult<T>()
}
