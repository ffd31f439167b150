/*
 * Changes a soft token's PIN through the client and returns the VTRC held in the response data.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.params.ChangePasswordParams
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC

/**
 * Código comando para cambiar el PIN del soft token
 */
internal class ChangePasswordCommand(private val client: SoftTokenApiClient?) :
    SoftTokenAbstractCommand<ChangePasswordParams, VTRC>(ChangePasswordParams::class.java, client) {

    companion object {
        const val ID = "changepassword"
    }
    override fun internalExecute(params: ChangePasswordParams): VTRC {
        // Every value is force-unwrapped, so a null client, reference, PIN, new PIN or response
        // data throws NullPointerException.
        return client!!.changePassword( params.refToken!!, params.pin!!, params.newPin!! ).data!!
    }
}
