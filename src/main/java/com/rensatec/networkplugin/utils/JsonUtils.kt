/*
 * Turns a header map into a JSONObject with one string field for each header.
 */
package com.rensatec.networkplugin.utils

import org.json.JSONObject

object JsonUtils {
    @JvmStatic
    fun toJson(headers: Map<String, String>): JSONObject = JSONObject(headers)
}
