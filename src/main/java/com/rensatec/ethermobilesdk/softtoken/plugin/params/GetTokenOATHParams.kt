package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName

/**
 * Parameters for reading one OATH setting of a token, keyed by the JSON names "ref_token" and
 * "oath_param".
 */
data class GetTokenOATHParams(
    @SerializedName("ref_token")
    val refToken: String,
    @SerializedName("oath_param")
    val oathParam: TokenOATHParamValues
): MalformedParams {
    // Gson may leave non-null fields unset, so null is checked as well
    override fun isMalformed() = refToken.isNullOrBlank() || oathParam == null
}
