/*
 * Holds a picture request's source, scale type, scale rate and quality, each bound by Gson to the
 * JSON key of the same name.
 */
package com.rensatec.plugin.media.capture.command.param

import com.google.gson.annotations.SerializedName

internal data class GetPictureParams(
    @SerializedName("source") var source: String? = null,
    @SerializedName("scaleType") var scaleType: String? = null,
    @SerializedName("scaleRate") var scaleRate: Int? = 0,
    @SerializedName("quality") var quality: Int? = 100
)
