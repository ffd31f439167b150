/*
 * Produces the OTP for the next period. The optional type text is parsed into a TokenType,
 * generateNextOTP is called with it, and the VTOtp from the response data is returned.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.params.GenerateOTPParams
import com.zenbetra.vinaccess.vintoken.sdk.result.VTOtp
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType

/**
 * Código comando para generar un OTP para el siguiente periodo
 */
internal class GenerateNextOTPCommand(private val client: SoftTokenApiClient?) :
    SoftTokenAbstractCommand<GenerateOTPParams, VTOtp>(GenerateOTPParams::class.java, client) {

    companion object {
        const val ID = "gennextotp"
    }

    override fun internalExecute(params: GenerateOTPParams): VTOtp {
        // A missing type is never parsed; null is passed on instead.
        val type : TokenType? = if( params.type != null ) { TokenType.fromString( params.type ) } else { null }
        // Only refToken and the response data are force-unwrapped. PIN and challenge are passed as
        // they are.
        return client!!.generateNextOTP( params.refToken!!, params.pin, params.challenge, type ).data!!
    }
}
