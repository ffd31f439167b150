/*
 * Removes tokens through one client call that takes the authPrefix parameter, and returns the VTRC
 * found in the response data.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.params.DeleteTokensParams
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC

/**
 * Código comando para eliminar todos los tokens del SDK
 */
internal class DeleteTokensCommand(private val client: SoftTokenApiClient?) :
    SoftTokenAbstractCommand<DeleteTokensParams, VTRC>(DeleteTokensParams::class.java, client) {

    companion object {
        const val ID = "deletetokens"
    }

    override fun internalExecute(params: DeleteTokensParams): VTRC {
        // Unlike the fields in the other commands, authPrefix is not force-unwrapped, so a null
        // value is passed to the client as it is.
        return client!!.deleteTokens( params.authPrefix ).data!!
    }
}
