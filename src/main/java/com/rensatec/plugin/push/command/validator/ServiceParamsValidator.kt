package com.rensatec.plugin.push.command.validator

import com.cells.validator.ValidatorChecker
import com.rensatec.plugin.push.command.params.ServiceParams

/**
 * A serviceId must be given and not be empty.
 */
class ServiceParamsValidator : ValidatorChecker<ServiceParams> {
    override fun isValid(params: ServiceParams): Boolean = !params.serviceId.isNullOrEmpty()
}
