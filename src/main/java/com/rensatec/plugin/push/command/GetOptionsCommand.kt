/*
 * Looks up the configuration of the push service named in the params and sends it back as a JSON
 * object, or sends an error event if anything in the lookup fails.
 */
package com.rensatec.plugin.push.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.plugin.push.command.error.HandlerNotFoundError
import com.rensatec.plugin.push.command.params.GetOptionsParams
import com.rensatec.plugin.push.command.validator.GetOptionsValidator
import com.rensatec.push.PushManager
import org.json.JSONObject

class GetOptionsCommand(private val pushManager: PushManager) :
    AbstractCommand<GetOptionsParams>(GetOptionsParams::class.java, GetOptionsValidator) {

    override fun execute(params: GetOptionsParams?, callback: CommandCallback) {
        // Any throwable here is reported as HandlerNotFoundError, whether it comes from null
        // params hitting the !! or from a failed getConfiguration call.
        runCatching {
            pushManager.getConfiguration(params!!.serviceId)
        }.onSuccess {
            JSONObject(it).let {
                callback.sendEvent(it)
            }
        }.onFailure {
            callback.sendError(HandlerNotFoundError)
        }
    }

    companion object {
        const val ID = "getoptions"
    }
}
