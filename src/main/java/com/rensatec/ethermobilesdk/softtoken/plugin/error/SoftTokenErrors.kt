/*
 * Exposes a numeric code and message as an ErrorMessage, with code read from the private
 * errorCode.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.error

import com.rensatec.androidtoolkit.plugin.response.ErrorMessage

data class SoftTokenErrors(
    private val errorCode: Int,
    override val message: String
) : ErrorMessage {

    override val code: Int
        get() = errorCode
}
