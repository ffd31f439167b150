/*
 * Unregisters the push service named in the params through its PushManager handler, blocking the
 * calling thread until unregister() completes, then sends an empty success event or
 * HandlerNotFoundError.
 */
package com.rensatec.plugin.push.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.plugin.push.command.error.HandlerNotFoundError
import com.rensatec.plugin.push.command.params.ServiceParams
import com.rensatec.plugin.push.command.validator.ServiceParamsValidator
import com.rensatec.push.PushManager
import kotlinx.coroutines.runBlocking

class UnregisterCommand(private val pushManager: PushManager) :
    AbstractCommand<ServiceParams>(ServiceParams::class.java, ServiceParamsValidator()) {

    override fun execute(params: ServiceParams, callback: CommandCallback) {
        // A null serviceId, an unknown service or an exception from unregister() all reach
        // onFailure and are reported as the same error.
        runCatching {
            runBlocking { pushManager.handler(params.serviceId!!).unregister() }
        }.onSuccess {
            callback.sendEvent()
        }.onFailure {
            callback.sendError(HandlerNotFoundError)
        }
    }

    companion object {
        const val ID = "unregister"
    }
}
