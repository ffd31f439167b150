package com.rensatec.plugin.localstorage.model

import com.cells.validator.ValidatorChecker

/**
 * A set needs a non-empty key and a value.
 */
class SetValidator : ValidatorChecker<SetParamsDto> {
    override fun isValid(params: SetParamsDto): Boolean =
        KeyValidator().isValid(params) && params.value != null
}
