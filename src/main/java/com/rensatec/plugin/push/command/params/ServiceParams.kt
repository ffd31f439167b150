/*
 * Wraps a nullable service id, read by Gson from JSON key serviceId.
 */
package com.rensatec.plugin.push.command.params

import com.google.gson.annotations.SerializedName

class ServiceParams (
    @SerializedName(value = "serviceId") val serviceId: String?
)
