/*
 * Maps ref_token, pin, challenge and type from JSON.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName

data class GenerateOTPParams(
    @SerializedName("ref_token")
    val refToken: String? = null,
    @SerializedName("pin")
    val pin: String? = null,
    @SerializedName("challenge")
    val challenge: String? = null,
    @SerializedName("type")
    val type: String? = null) : MalformedParams {

    /**
     * Only refToken is required; pin, challenge and type may stay null and are not checked here.
     */
    override fun isMalformed() = refToken == null

}
