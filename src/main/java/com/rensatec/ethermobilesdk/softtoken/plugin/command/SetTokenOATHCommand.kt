/*
 * Writes one OATH attribute of a token. The oathParam is converted with getEnumValue() and sent
 * with the reference and value to the client, and the VTRC in the response data is returned.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.command

import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient
import com.rensatec.ethermobilesdk.softtoken.plugin.params.SetTokenOATHParams
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC

/**
 * Código para establecer atributos específicos del modelo OATH
 */
internal class SetTokenOATHCommand(private val client: SoftTokenApiClient?) :
    SoftTokenAbstractCommand<SetTokenOATHParams, VTRC>(SetTokenOATHParams::class.java, client) {

    companion object {
        const val ID = "settokenoathparam"
    }

    override fun internalExecute(params: SetTokenOATHParams): VTRC {
        // Only the client and response data are force-unwrapped. refToken and value are passed as
        // they are.
        return client!!.setTokenOATHParam( params.refToken, params.oathParam.getEnumValue(), params.value ).data!!
    }
}
