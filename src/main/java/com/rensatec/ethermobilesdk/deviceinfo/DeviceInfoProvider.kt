package com.rensatec.ethermobilesdk.deviceinfo

import android.content.Context

/**
 * Obtiene la información del dispositivo
 *
 * @param <T> Tipo de dato de la respuesta
 */
internal interface DeviceInfoProvider<Params, T> {
    /**
     * Both arguments default to null, so every implementation must cope with a missing context or
     * params.
     */
    fun execute(context: Context? = null, params: Params? = null): T?
}
