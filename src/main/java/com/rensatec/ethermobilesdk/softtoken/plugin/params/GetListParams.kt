/*
 * Maps an optional type from JSON; isMalformed always returns false, so any input passes.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName

data class GetListParams(@SerializedName("type")
    val type: String? = null) : MalformedParams {

    override fun isMalformed() = false
}
