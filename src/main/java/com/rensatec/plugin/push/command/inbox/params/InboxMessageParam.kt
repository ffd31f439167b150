package com.rensatec.plugin.push.command.inbox.params

import com.google.gson.annotations.SerializedName

/**
 * Params identifying a message of a service inbox
 */
class InboxMessageParam(
    serviceId: String?,
    @SerializedName(value = "messageId") val messageId: String?,
) : InboxParams(
    serviceId
)
