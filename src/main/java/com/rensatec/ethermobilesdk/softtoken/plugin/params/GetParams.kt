/*
 * Maps ref_token from JSON; only a null refToken marks it malformed.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName

data class GetParams(
    @SerializedName("ref_token")
    val refToken: String? = null) : MalformedParams {

    override fun isMalformed() = refToken == null

}
