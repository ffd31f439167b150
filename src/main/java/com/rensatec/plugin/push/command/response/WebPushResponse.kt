package com.rensatec.plugin.push.command.response

import com.rensatec.push.NotificationOptions
import com.google.gson.annotations.SerializedName

/**
 * Represents a response of a push notification to send to the web
 *
 * @property origin the origin of the push notification
 * @property notification the notification options
 * @property data the data of push notification
 */
data class WebPushResponse(
    @SerializedName(value = "origin") var origin: String = "",
    @SerializedName(value = "notification") val notification: NotificationOptions,
    @SerializedName(value = "data") val data: Map<String, Any>
)
