/*
 * Configures a network request as a DELETE to the params url with its headers, or none when
 * absent; the JSON params are sent as body text only when present and not JSON null.
 */
package com.rensatec.networkplugin.command.impl

import com.rensatec.network.constant.Method
import com.rensatec.network.model.request.MutableNetworkRequest
import com.rensatec.networkplugin.command.params.RequestParams

internal class DeleteRequestInit(private val req: RequestParams) : (MutableNetworkRequest) -> Unit {
    override fun invoke(request: MutableNetworkRequest) {
        request.apply {
            method = Method.DELETE
            url = req.url
            headers = req.headers ?: emptyMap()
            body(req.params?.takeIf { !it.isJsonNull }?.let { it.toString().toByteArray() })
        }
    }
}
