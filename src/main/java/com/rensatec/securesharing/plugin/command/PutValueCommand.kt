/*
 * Handles the putvalue action by storing params.value under params.key through the client and
 * sending an empty event on success.
 */
package com.rensatec.securesharing.plugin.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.ethermobilesdk.securesharing.SecureSharingApiClient
import com.rensatec.securesharing.plugin.command.params.PutValueParams

class PutValueCommand(private val sSharingClient: SecureSharingApiClient) : AbstractCommand<PutValueParams>(PutValueParams::class.java){

    override fun execute(params: PutValueParams?, commandCallback: CommandCallback?) {
        if (params == null){
            commandCallback?.sendError(Errors.ErrorMalformedParam)
            return
        }
        // Both fields must be non-empty: for example, key "a" with value "" is rejected as
        // malformed, so an empty value can never be written through this command.
        if (params.key.isEmpty() || params.value.isEmpty()){
            commandCallback?.sendError(Errors.ErrorMalformedParam)
            return
        }
        try {
            sSharingClient.putValue(params.key, params.value)
            commandCallback?.sendEvent()
        } catch (ex: Exception){
            commandCallback?.sendError(Errors.ErrorDefault)
        }
    }

}
