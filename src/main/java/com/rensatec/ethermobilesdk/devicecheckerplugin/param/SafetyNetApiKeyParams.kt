/*
 * Holds a Gson-serialized apiKey and reports itself malformed when that key is null, empty or the
 * literal text "null".
 */
package com.rensatec.ethermobilesdk.devicecheckerplugin.param

import com.google.gson.annotations.SerializedName
import com.rensatec.ethermobilesdk.softtoken.plugin.params.MalformedParams

open class SafetyNetApiKeyParams constructor(
    @SerializedName("apiKey") open var apiKey: String? = null
) : MalformedParams {

    override fun isMalformed(): Boolean {
        return apiKey.isNullOrEmpty() || apiKey.equals("null")
    }

}
