/*
 * Accepts picture params only when source is camera or gallery, ignoring case, and any non-empty
 * scale type is knownSide or maxWeight.
 */
package com.rensatec.plugin.media.capture.command.param

import com.rensatec.androidtoolkit.utils.StringUtils
import com.cells.validator.ValidatorChecker

internal class GetPictureParamsValidator : ValidatorChecker<GetPictureParams> {

    override fun isValid(params: GetPictureParams): Boolean {
        if (!StringUtils.isNotNullOrEmpty(params.source)) {
            return false
        }
        if (!StringUtils.equalsIgnoreCase(params.source, "camera") &&
            !StringUtils.equalsIgnoreCase(params.source, "gallery")) {
            return false
        }
        if (StringUtils.isNotNullOrEmpty(params.scaleType)) {
            params.scaleType.also {
                // Returns straight out of isValid, so a present scale type alone decides the
                // result; "MAXWEIGHT" passes, "fit" fails.
                return (StringUtils.equalsIgnoreCase(it, "knownSide") ||
                        StringUtils.equalsIgnoreCase(it, "maxWeight"))
            }
        }
        // An absent or empty scale type is allowed.
        return true
    }
}
