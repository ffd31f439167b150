package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName

/**
 * Parameters for writing one OATH setting; the value travels as a string whatever the setting.
 */
data class SetTokenOATHParams(
    @SerializedName("ref_token")
    val refToken: String,
    @SerializedName("oath_param")
    val oathParam: TokenOATHParamValues,
    @SerializedName("value")
    val value: String
): MalformedParams {
    // Gson may leave non-null fields unset, so null is checked as well
    override fun isMalformed() = refToken.isNullOrBlank() || value.isNullOrBlank() || oathParam == null
}
