/*
 * The three kinds of failure; the class is sealed, so a when over them, as in toErrorMessage, must
 * cover each one.
 */
package com.rensatec.ethermobilesdk.devicechecker.safetynet.model

/**
 * Why a SafetyNet call failed.
 */
sealed class ErrorType {
    class GooglePlayServicesNotAvailable : ErrorType() {
        override fun toString() = "Google Play services not available"
    }

    data class GoogleSafetyNetError(val code: Int, val message: String) : ErrorType()

    data class UnknownError(val message: String?) : ErrorType()
}
