/*
 * Handles the contains action by checking whether the client holds a value under params.key and
 * reporting the answer as text.
 */
package com.rensatec.securesharing.plugin.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.ethermobilesdk.securesharing.SecureSharingApiClient
import com.rensatec.securesharing.plugin.command.params.SSharingParams

class ContainsCommand(private val sSharingClient: SecureSharingApiClient) : AbstractCommand<SSharingParams>(SSharingParams::class.java){

    override fun execute(params: SSharingParams?, commandCallback: CommandCallback?) {
        if (params == null){
            commandCallback?.sendError(Errors.ErrorMalformedParam)
            return
        }
        // An empty key gets the same malformed-param error as missing params, and in both cases
        // the client is never called.
        if (params.key.isEmpty()){
            commandCallback?.sendError(Errors.ErrorMalformedParam)
            return
        }
        try {
            val value = sSharingClient.containsKey(params.key)
            // The Boolean is sent as the string "true" or "false".
            commandCallback?.sendEvent(value.toString())
        } catch (ex: Exception){
            commandCallback?.sendError(Errors.ErrorDefault)
        }
    }

}
