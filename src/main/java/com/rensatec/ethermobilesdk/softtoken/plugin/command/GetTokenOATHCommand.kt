/*
 * Reads one OATH attribute of a token. The requested oathParam is converted with getEnumValue()
 * and passed with the token reference to the client, and the VTParam in the response data is
 * returned.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.params.GetTokenOATHParams
import com.zenbetra.vinaccess.vintoken.sdk.result.VTParam

/**
 * Código para obtener atributos específicos del modelo OATH
 */
internal class GetTokenOATHCommand(private val client: SoftTokenApiClient?) :
    SoftTokenAbstractCommand<GetTokenOATHParams, VTParam>(GetTokenOATHParams::class.java, client) {

    companion object {
        const val ID = "gettokenoathparam"
    }

    override fun internalExecute(params: GetTokenOATHParams): VTParam {
        // refToken is not force-unwrapped here.
        return client!!.getTokenOATHParam( params.refToken, params.oathParam.getEnumValue() ).data!!
    }
}
