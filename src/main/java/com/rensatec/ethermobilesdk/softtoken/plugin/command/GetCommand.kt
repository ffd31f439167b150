/*
 * Looks up one token by its reference through the client and returns the VTToken held in the
 * response data.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.params.GetParams
import com.zenbetra.vinaccess.vintoken.sdk.result.VTToken

/**
 * Código para obtener un token
 */
internal class GetCommand(private val client: SoftTokenApiClient?) :
    SoftTokenAbstractCommand<GetParams, VTToken>(GetParams::class.java, client) {

    companion object {
        const val ID = "get"
    }

    override fun internalExecute(params: GetParams): VTToken {
        // A null reference or null response data ends in NullPointerException rather than a null
        // result.
        return client!!.getToken( params.refToken!! ).data!!
    }
}
