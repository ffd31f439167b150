package com.rensatec.plugin.localstorage.model

import com.cells.validator.ValidatorChecker

/**
 * A key must be given and not be empty.
 */
class KeyValidator : ValidatorChecker<KeyDto> {
    override fun isValid(params: KeyDto): Boolean = !params.key.isNullOrEmpty()
}
