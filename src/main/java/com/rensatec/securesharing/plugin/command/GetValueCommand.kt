/*
 * Handles the getvalue action by reading the value stored under params.key and sending it back
 * through the callback. It first applies the same null and empty-key checks as the other keyed
 * commands.
 */
package com.rensatec.securesharing.plugin.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.ethermobilesdk.securesharing.SecureSharingApiClient
import com.rensatec.securesharing.plugin.command.params.SSharingParams

class GetValueCommand(private val sSharingClient: SecureSharingApiClient) : AbstractCommand<SSharingParams>(SSharingParams::class.java){

    override fun execute(params: SSharingParams?, commandCallback: CommandCallback?) {
        if (params == null){
            commandCallback?.sendError(Errors.ErrorMalformedParam)
            return
        }
        if (params.key.isEmpty()){
            commandCallback?.sendError(Errors.ErrorMalformedParam)
            return
        }
        try {
            val value = sSharingClient.getValue(params.key)
            // A missing value is sent as an empty string, so callers cannot tell an absent key
            // from a stored empty value; values written through PutValueCommand are never empty,
            // though.
            commandCallback?.sendEvent(if (value == null) "" else value)
        } catch (ex: Exception){
            commandCallback?.sendError(Errors.ErrorDefault)
        }
    }

}
