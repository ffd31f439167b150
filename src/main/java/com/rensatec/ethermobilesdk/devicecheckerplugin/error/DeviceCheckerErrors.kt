package com.rensatec.ethermobilesdk.devicecheckerplugin.error

import com.rensatec.androidtoolkit.plugin.response.ErrorMessage
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.ErrorType

class DeviceCheckerErrors(override val code: Int, override val message: String) : ErrorMessage

/**
 * Missing Play services is "not available"; a SafetyNet status keeps its code and text; anything
 * else is the default error with the failure's text when there is one.
 */
fun ErrorType.toErrorMessage(): ErrorMessage = when (this) {
    is ErrorType.GooglePlayServicesNotAvailable -> Errors.ErrorNotAvailable
    is ErrorType.GoogleSafetyNetError -> DeviceCheckerErrors(code, message)
    is ErrorType.UnknownError -> DeviceCheckerErrors(Errors.ErrorDefault.code, message ?: Errors.ErrorDefault.message)
}
