/*
 * Requests a push token from PushManager and forwards the outcome from the onToken lambda: a Token
 * is sent as a registrationId field, and a TokenError is sent as the default error.
 */
package com.rensatec.plugin.push.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.androidtoolkit.plugin.response.SimpleResponse
import com.rensatec.push.Token
import com.rensatec.push.TokenError
import com.rensatec.push.PushManager

class RequestTokenCommand(private val pushManager: PushManager) :
    AbstractCommand<Void>(Void::class.java) {

    override fun execute(params: Void?, callback: CommandCallback) {
        pushManager.requestToken( onToken = {

            if (it is Token) {


                callback.sendEvent(
                    SimpleResponse.toJson(
                        "registrationId", it.value
                    )
                )

            } else if (it is TokenError) {

                callback.sendError(Errors.ErrorDefault)
            }
        })
    }

    companion object {
        const val ID = "getregistrationtoken"
    }
}
