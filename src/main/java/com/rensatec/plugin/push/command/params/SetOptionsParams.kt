package com.rensatec.plugin.push.command.params

import com.google.gson.annotations.SerializedName

/**
 * Options to set for a service
 */
data class SetOptionsParams(
    @SerializedName(value = "serviceId") val serviceId: String,
    @SerializedName(value = "options") val options: Map<String, Any>
)
