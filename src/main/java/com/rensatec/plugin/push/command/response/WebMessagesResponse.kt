/*
 * Serializes as an object whose messages key holds the converted message list.
 */
package com.rensatec.plugin.push.command.response

import com.google.gson.annotations.SerializedName

data class WebMessagesResponse(
    @SerializedName(value = "messages") val messages: List<WebMessageResponse>,
)
