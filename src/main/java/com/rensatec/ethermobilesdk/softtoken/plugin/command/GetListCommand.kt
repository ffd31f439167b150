/*
 * Lists tokens through getTokenList, passing an optional TokenType parsed from params.type, and
 * returns the VTArray from the response data.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.params.GetListParams
import com.zenbetra.vinaccess.vintoken.sdk.result.VTArray
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType

/**
 * Código comando para listar los tokens
 */
internal class GetListCommand(private val client: SoftTokenApiClient?) :
    SoftTokenAbstractCommand<GetListParams, VTArray>(GetListParams::class.java, client) {

    companion object {
        const val ID = "getlist"
    }

    override fun internalExecute(params: GetListParams): VTArray {
        // With no type given, fromString is not called and null goes to getTokenList.
        val type : TokenType? = if( params.type != null ) { TokenType.fromString( params.type ) } else { null }
        // Null response data throws NullPointerException.
        return client!!.getTokenList( type ).data!!
    }
}
