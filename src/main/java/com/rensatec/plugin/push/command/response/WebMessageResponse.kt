/*
 * One message as sent to the web: its id, read and favorite flags, and converted push.
 */
package com.rensatec.plugin.push.command.response

import com.google.gson.annotations.SerializedName

data class WebMessageResponse(
    @SerializedName(value = "id") val id: String,
    @SerializedName(value = "read") val read: Boolean,
    @SerializedName(value = "favorite") val favorite: Boolean,
    @SerializedName(value = "push") val push: WebPushResponse
)
