package com.rensatec.ethermobilesdk.devicechecker.exception

import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.ErrorType

/**
 * A device checker failure carrying its typed error.
 */
class DeviceCheckerException(val error: ErrorType) : Exception(error.toString())
