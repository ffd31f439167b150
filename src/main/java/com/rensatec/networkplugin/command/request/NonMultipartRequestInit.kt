/*
 * Configures a non-multipart request with a caller-chosen method and content type, sending the
 * params either as form fields or as raw JSON text.
 */
package com.rensatec.networkplugin.command.request

import com.rensatec.network.constant.Method
import com.rensatec.network.model.request.MutableNetworkRequest
import com.rensatec.networkplugin.command.params.RequestParams

internal class NonMultipartRequestInit(private val method: Method, private val req: RequestParams, private val contentType: String) : (MutableNetworkRequest) -> Unit {

    override fun invoke(request: MutableNetworkRequest) {
        request.apply {
            // The qualified this picks the constructor's method, since a plain method inside apply
            // refers to the request's own property.
            method = this@NonMultipartRequestInit.method
            url = req.url
            headers = req.headers ?: emptyMap()
            // Form encoding is used only when the content type matches, ignoring case, and params
            // is a JSON object; {"a":"1","b":2} becomes fields a=1 and b=2, while a JSON array
            // goes to the raw-body branch.
            if (contentType.equals("application/x-www-form-urlencoded", ignoreCase = true) && req.params?.isJsonObject == true) {
                    val formBody = mutableMapOf<String, String>()
                    req.params!!.asJsonObject.entrySet().forEach { (key, value) ->
                        formBody[key] = value.asString
                    }
                    formBody(formBody)
            } else {
                body(req.params.toString().toByteArray(), contentType)
            }
        }
    }
}
