/*
 * Maps ref_token from JSON; only a null refToken marks it malformed, so an empty string passes.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName

data class DeleteParams(
    @SerializedName("ref_token")
    val refToken: String? = null) : MalformedParams {

    override fun isMalformed() = refToken == null

}
