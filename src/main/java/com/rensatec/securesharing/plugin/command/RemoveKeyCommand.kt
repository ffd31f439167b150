/*
 * Handles the removekey action by deleting the entry under params.key through the client and
 * confirming with an empty event.
 */
package com.rensatec.securesharing.plugin.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.ethermobilesdk.securesharing.SecureSharingApiClient
import com.rensatec.securesharing.plugin.command.params.SSharingParams

class RemoveKeyCommand(private val sSharingClient: SecureSharingApiClient) : AbstractCommand<SSharingParams>(SSharingParams::class.java){

    override fun execute(params: SSharingParams?, commandCallback: CommandCallback?) {
        if (params == null){
            commandCallback?.sendError(Errors.ErrorMalformedParam)
            return
        }
        // Only emptiness is checked here, not whether the key exists, so the outcome for an absent
        // key depends on removeValue.
        if (params.key.isEmpty()){
            commandCallback?.sendError(Errors.ErrorMalformedParam)
            return
        }
        try {
            sSharingClient.removeValue(params.key)
            commandCallback?.sendEvent()
        } catch (ex: Exception){
            commandCallback?.sendError(Errors.ErrorDefault)
        }
    }

}
