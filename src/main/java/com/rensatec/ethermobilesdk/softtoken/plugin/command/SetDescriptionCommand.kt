/*
 * Sets a token's description through the client, using params.name as the text, and returns the
 * VTToken from the response data.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.params.SetDescriptionParams
import com.zenbetra.vinaccess.vintoken.sdk.result.VTToken

/**
 * Establece la descripción para un token
 */
internal class SetDescriptionCommand(private val client: SoftTokenApiClient?) :
    SoftTokenAbstractCommand<SetDescriptionParams, VTToken>(SetDescriptionParams::class.java, client) {

    companion object {
        const val ID = "setdescription"
    }

    override fun internalExecute(params: SetDescriptionParams): VTToken {
        // refToken and name are force-unwrapped, so either being null throws NullPointerException
        // before the client is called.
        return client!!.setTokenDescription( params.refToken!!, params.name!! ).data!!
    }
}
