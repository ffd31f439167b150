/*
 * Maps long_lines from JSON as a string.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin.params

import com.google.gson.annotations.SerializedName

data class GetAppReportParams(
    @SerializedName("long_lines")
    val longLines: String? = null) : MalformedParams {

    /**
     * Malformed when longLines is null or not an integer: "12" passes, while "abc" throws
     * NumberFormatException and returns true.
     */
    override fun isMalformed() = try {
        longLines?.toInt() == null
    } catch (e: NumberFormatException) {
        true
    }
}
