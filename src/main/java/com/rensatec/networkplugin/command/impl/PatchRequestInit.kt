/*
 * Configures a network request as a PATCH to the params url with its headers, or an empty header
 * map when none are given, and sends the params' JSON text as the body.
 */
package com.rensatec.networkplugin.command.impl

import com.rensatec.network.constant.Method
import com.rensatec.network.model.request.MutableNetworkRequest
import com.rensatec.networkplugin.command.params.RequestParams

internal class PatchRequestInit(private val req: RequestParams) : (MutableNetworkRequest) -> Unit {
    override fun invoke(request: MutableNetworkRequest) {
        request.apply {
            method = Method.PATCH
            url = req.url
            headers = req.headers ?: emptyMap()
            body(req.params.toString().toByteArray())
        }
    }
}
