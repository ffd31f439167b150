/*
 * Carries a non-null service id that Gson maps from JSON key serviceId.
 */
package com.rensatec.plugin.push.command.params

import com.google.gson.annotations.SerializedName

class GetOptionsParams(
    @SerializedName(value = "serviceId") val serviceId: String
)
