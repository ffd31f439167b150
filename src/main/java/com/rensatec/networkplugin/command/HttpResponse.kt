package com.rensatec.networkplugin.command

import com.rensatec.network.model.response.NetworkResponse
import com.rensatec.networkplugin.utils.JsonUtils
import org.json.JSONObject

/**
 * The event the page gets for a successful request: {"status", "headers", "body"}.
 */
internal fun NetworkResponse.toEvent(): JSONObject = JSONObject().apply {
    put("status", code)
    put("headers", JsonUtils.toJson(headers))
    put("body", body.string().orEmpty())
}

/**
 * The request's Content-Type header (any case), or JSON.
 */
internal fun contentTypeOf(headers: Map<String, String>?): String =
        headers?.entries?.firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }?.value
                ?: "application/json"
