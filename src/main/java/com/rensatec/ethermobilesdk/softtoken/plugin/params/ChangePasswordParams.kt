/*
 * Holds JSON-mapped inputs for changing a PIN on a token.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName

data class ChangePasswordParams(
    @SerializedName("ref_token")
    val refToken: String? = null,
    @SerializedName("pin")
    val pin: String? = null,
    @SerializedName("new_pin")
    val newPin: String? = null) : MalformedParams {

    /**
     * refToken must be non-blank, but pin and newPin need only be non-null, so empty PINs pass.
     */
    override fun isMalformed() = refToken.isNullOrBlank() || pin == null || newPin == null
}
