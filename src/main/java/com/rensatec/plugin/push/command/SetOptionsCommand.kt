/*
 * Stores new options for the push service named in the params through PushManager.configure and
 * replies with an empty event, or with HandlerNotFoundError if anything throws.
 */
package com.rensatec.plugin.push.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.plugin.push.command.error.HandlerNotFoundError
import com.rensatec.plugin.push.command.params.SetOptionsParams
import com.rensatec.plugin.push.command.validator.SetOptionsValidator
import com.rensatec.push.PushManager

class SetOptionsCommand(private val pushManager: PushManager) :
    AbstractCommand<SetOptionsParams>(SetOptionsParams::class.java, SetOptionsValidator) {

    override fun execute(params: SetOptionsParams?, callback: CommandCallback) {

        runCatching {
            // The !! throws when params arrive null; runCatching turns that, like any configure
            // failure, into HandlerNotFoundError.
            pushManager.configure(params!!.serviceId, params.options)
        }.onSuccess {
            callback.sendEvent()
        }.onFailure {
            callback.sendError(HandlerNotFoundError)
        }
    }

    companion object {
        const val ID = "setoptions"
    }
}
