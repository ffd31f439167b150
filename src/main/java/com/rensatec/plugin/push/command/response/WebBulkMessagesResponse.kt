/*
 * Wraps a message list under the JSON key bulk for serialization.
 */
package com.rensatec.plugin.push.command.response

import com.google.gson.annotations.SerializedName

data class WebBulkMessagesResponse(
    @SerializedName(value = "bulk") val bulk: WebMessagesResponse
)
