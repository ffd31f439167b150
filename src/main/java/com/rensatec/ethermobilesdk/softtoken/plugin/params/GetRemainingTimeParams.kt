/*
 * Maps ref_token and an optional type from JSON; only a null refToken marks it malformed, and type
 * is never checked.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName

data class GetRemainingTimeParams(
    @SerializedName("ref_token")
    val refToken: String? = null,
    @SerializedName("type")
    val type: String? = null) : MalformedParams {

    override fun isMalformed() = refToken == null

}
