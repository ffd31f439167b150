/*
 * Asks the client for the remaining time of a token, given its reference and an optional
 * TokenType, and returns the VTRemainingTime from the response data. Unlike the other results
 * here, VTRemainingTime comes from the SDK's own result package.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.params.GetRemainingTimeParams
import com.rensatec.ethermobilesdk.softtoken.result.VTRemainingTime
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType

/**
 * Comando para obtener el tiempo restante de un token
 */
internal class GetRemainingTimeCommand(private val client: SoftTokenApiClient?) :
    SoftTokenAbstractCommand<GetRemainingTimeParams, VTRemainingTime>(GetRemainingTimeParams::class.java, client) {

    companion object {
        const val ID = "getremainingtime"
    }

    override fun internalExecute(params: GetRemainingTimeParams): VTRemainingTime {
        val type : TokenType? = if( params.type != null ) { TokenType.fromString( params.type ) } else { null }
        // refToken is required, while type may be null.
        return client!!.getRemainingTime( params.refToken!!, type ).data!!
    }
}
