/*
 * Holds the registration request fields parsed from JSON, all optional with null defaults.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName

data class RegisterParams(
    @SerializedName("pin")
    val pin: String? = null,
    @SerializedName("serial")
    val serial: String? = null,
    @SerializedName("request_app_data")
    val requestAppData: String? = null,
    @SerializedName("device_id")
    val deviceID: String? = null,
    @SerializedName("uri")
    val uri: String? = null,
    @SerializedName("auth_code")
    val authCode: String? = null,
    @SerializedName("headers")
    val headers: Map<String, String>? = null
): MalformedParams {
    /**
     * Malformed only when both are null, so {"pin":"1234"} fails but {"auth_code":"x"} passes;
     * blank strings count as present.
     */
    override fun isMalformed() = uri == null && authCode == null
}
