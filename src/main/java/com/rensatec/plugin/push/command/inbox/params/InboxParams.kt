/*
 * Open base holding a nullable service id, mapped from JSON key serviceId.
 */
package com.rensatec.plugin.push.command.inbox.params

import com.google.gson.annotations.SerializedName

open class InboxParams(
    @SerializedName(value = "serviceId") val serviceId: String?
)
