/*
 * Registers a token through one of four client calls and returns the resulting VTToken.
 * registerWithUri yields null when no URI is given, and only then does registerToken pick an
 * overload. It uses device ID, serial and headers together when all are set, else request app data
 * alone, else just auth code and PIN.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.params.RegisterParams
import com.rensatec.ethermobilesdk.softtoken.result.SoftTokenOperationResult
import com.zenbetra.vinaccess.vintoken.sdk.result.VTToken

/**
 * Comando para realizar el registro de un token
 */
internal class RegisterCommand(private val client: SoftTokenApiClient?) :
    SoftTokenAbstractCommand<RegisterParams, VTToken>(RegisterParams::class.java, client) {

    companion object {
        const val ID = "registertoken"
    }

    override fun internalExecute(params: RegisterParams): VTToken {

        // Si se ha especificado la URI, registra usando la URI
        // ... caso contrario, usando el resto de parámetros ...
        // The URI path runs first; the parameter path is reached only when registerWithUri returns
        // null.
        return this.registerWithUri(params) ?: this.registerToken( params )
    }

    private fun registerWithUri( params: RegisterParams ): VTToken? {
        if( params.uri.isNullOrBlank() ) {
            return null
        }

        // On this route only the URI and PIN are sent, and the auth code is not used.
        val response = client!!.registerTokenWithUri( params.uri, params.pin )
        // Both Success and Error carry resultData, so an Error result is returned here just like a
        // Success.
        return when( response ) {
            is SoftTokenOperationResult.Success -> response.resultData
            is SoftTokenOperationResult.Error -> response.resultData
        }
    }

    private fun registerToken( params: RegisterParams ): VTToken {
        // All three must be non-null. For example, deviceID and serial set but headers null makes
        // hasAdv false, so the call falls to the app-data or basic overload.
        val hasAdv = listOf(params.deviceID, params.serial, params.headers).all { it != null }
        val hasAppData = params.requestAppData != null

        val tok = if( hasAdv ) {
            client!!.registerToken(
                params.authCode!!,
                params.pin,
                params.deviceID,
                params.serial,
                params.headers as Map<Any, Any>?,
                params.requestAppData
            ).data
        } else if( hasAppData ) {
            client!!.registerToken( params.authCode!!, params.pin, params.requestAppData ).data
        } else {
            client!!.registerToken( params.authCode!!, params.pin ).data
        }

        // tok is null when the chosen call returned no data, and that throws NullPointerException
        // here.
        return tok!!
    }
}
