/*
 * Holds a token reference and its new name.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName

data class SetDescriptionParams(
    @SerializedName("ref_token")
    val refToken: String? = null,
    @SerializedName("name")
    val name: String? = null
) : MalformedParams {
    /**
     * Both must be non-null; empty strings still pass.
     */
    override fun isMalformed() = refToken == null || name == null
}
