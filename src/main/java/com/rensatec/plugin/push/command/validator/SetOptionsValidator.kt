/*
 * Accepts set-options params only when serviceId is neither null nor empty and options is not
 * null.
 */
package com.rensatec.plugin.push.command.validator

import com.cells.validator.ValidatorChecker
import com.rensatec.plugin.push.command.params.SetOptionsParams

/**
 * A serviceId and the options must be given.
 */
object SetOptionsValidator : ValidatorChecker<SetOptionsParams> {
    /**
     * The casts to nullable types let these null checks run whatever the declared types are.
     */
    override fun isValid(params: SetOptionsParams): Boolean =
        !(params.serviceId as String?).isNullOrEmpty() && (params.options as Map<String, Any>?) != null
}
