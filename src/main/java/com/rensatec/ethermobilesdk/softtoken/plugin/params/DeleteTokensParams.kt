/*
 * Maps auth_prefix from JSON; only a null authPrefix marks it malformed, so an empty string
 * passes.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName

data class DeleteTokensParams(
    @SerializedName("auth_prefix")
    val authPrefix: String? = null) : MalformedParams {

    override fun isMalformed() = authPrefix == null

}
