package com.rensatec.networkplugin.command.response

import org.json.JSONObject

/**
 * The error the page gets for a failed request: {"code", "message", "headers", "body"}. Code 0
 * means no HTTP status; headers (JSON text) and body are left out when null.
 */
object HttpErrorResponse {
    @JvmStatic
    @JvmOverloads
    fun httpError(code: Int, message: String?, headers: String? = null, body: String? = null): JSONObject =
            JSONObject().apply {
                put("code", code)
                put("message", message.orEmpty())
                headers?.let { put("headers", JSONObject(it)) }
                body?.let { put("body", it) }
            }
}
