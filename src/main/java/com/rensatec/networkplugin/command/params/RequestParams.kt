/*
 * Holds the request description that the commands read, with JSON names matching the property
 * names; params may be any JSON value, and headers and multipart default to null.
 */
package com.rensatec.networkplugin.command.params

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class RequestParams(
    @SerializedName("url") val url: String,
    @SerializedName("params") val params: JsonElement?,
    @SerializedName("headers") val headers: Map<String, String>? = null,
    @SerializedName("multipart") val multipart: Multipart? = null
)
