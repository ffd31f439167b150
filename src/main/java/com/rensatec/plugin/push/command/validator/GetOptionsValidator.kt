package com.rensatec.plugin.push.command.validator

import com.cells.validator.ValidatorChecker
import com.rensatec.plugin.push.command.params.GetOptionsParams

/**
 * A serviceId must be given and not be empty.
 */
object GetOptionsValidator : ValidatorChecker<GetOptionsParams> {
    override fun isValid(params: GetOptionsParams): Boolean = !(params.serviceId as String?).isNullOrEmpty()
}
