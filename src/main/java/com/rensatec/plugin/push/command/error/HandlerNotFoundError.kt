package com.rensatec.plugin.push.command.error

import com.rensatec.androidtoolkit.plugin.response.ErrorMessage

/**
 * No push handler under the given serviceId, or the handler failed.
 */
object HandlerNotFoundError : ErrorMessage {
    override val code: Int = 404
    override val message: String = "Handler not found"
}
