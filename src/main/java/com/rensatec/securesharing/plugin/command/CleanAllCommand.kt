/*
 * Handles the cleanall action by clearing every stored entry through the client and then sending
 * an empty event. It takes no parameters (Void), and any exception from clearAll is reported as
 * Errors.ErrorDefault instead of propagating.
 */
package com.rensatec.securesharing.plugin.command

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback
import com.rensatec.androidtoolkit.plugin.response.Errors
import com.rensatec.ethermobilesdk.securesharing.SecureSharingApiClient

class CleanAllCommand(private val sSharingClient: SecureSharingApiClient) : AbstractCommand<Void>(Void::class.java){

    override fun execute(params: Void?, commandCallback: CommandCallback?) {
        try {
            sSharingClient.clearAll()
            commandCallback?.sendEvent()
        } catch(ex: Exception) {
            commandCallback?.sendError(Errors.ErrorDefault)
        }
    }

}
