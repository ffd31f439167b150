/*
 * Runs a command against a SoftTokenApiClient and reports the outcome through a CommandCallback.
 * execute first rejects the call with clientNotAvailable when no client was given. It then checks
 * the params and passes valid ones to the subclass's internalExecute. The return code from
 * internalExecute goes to dealWithResponse, which sends a JSON event on success or an error built
 * from the code's rc and rcDesc on failure. Subclasses supply only internalExecute.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.ErrorMessage
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.error.SoftTokenErrors
import com.rensatec.ethermobilesdk.softtoken.plugin.error.clientNotAvailable
import com.rensatec.ethermobilesdk.softtoken.plugin.params.MalformedParams
import com.rensatec.ethermobilesdk.softtoken.plugin.response.toJSON
import com.zenbetra.vinaccess.vintoken.sdk.result.VTReturnCode
import org.json.JSONObject

abstract class SoftTokenAbstractCommand<T : MalformedParams,
    R: VTReturnCode>(clazz: Class<T>,
    private val client: SoftTokenApiClient?)
    : AbstractCommand<T>(clazz, 2) {

    override fun execute(params: T?, callback: CommandCallback) {

        if (client == null) {
            callback.sendError(clientNotAvailable)
            return
        }

        // Null params and params whose isMalformed() is true both fall through to the
        // malformed-param error; the return inside stops a second send after a valid run.
        params?.takeUnless { it.isMalformed() }?.let {
            dealWithResponse(internalExecute(it), callback)
            return
        }

        callback.sendError(Errors.ErrorMalformedParam)
    }

    protected abstract fun internalExecute(params: T): R

    private fun dealWithResponse(response: R, callback: CommandCallback) {

        if (response.isOk()) {
            callback.sendEvent(JSONObject(response.toJSON()))
        } else {
            callback.sendError(response.toError())
        }
    }

    /**
     * Copies rc and rcDesc into the error as they are, with no mapping to other codes.
     */
    private fun R.toError(): ErrorMessage {

        val code = this.rc
        val message = this.rcDesc
        return SoftTokenErrors(code, message)
    }
}
