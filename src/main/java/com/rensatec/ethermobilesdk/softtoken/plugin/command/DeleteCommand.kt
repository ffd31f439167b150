/*
 * Deletes one token, named by its reference, through the client and returns the VTRC from the
 * response data.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.params.DeleteParams
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC

/**
 * Código comando para eliminar un token del SDK
 */
internal class DeleteCommand(private val client: SoftTokenApiClient?) :
    SoftTokenAbstractCommand<DeleteParams, VTRC>(DeleteParams::class.java, client) {

    companion object {
        const val ID = "delete"
    }

    override fun internalExecute(params: DeleteParams): VTRC {
        // A null client, reference or response data throws NullPointerException here.
        return client!!.deleteToken( params.refToken!! ).data!!
    }
}
