package com.rensatec.plugin.localstorage.model

import com.google.gson.annotations.SerializedName

/**
 * The key of an entry and whether it is stored encrypted.
 */
open class KeyDto(
    @field:SerializedName("key") val key: String?,
    @field:SerializedName("secure") val secure: Boolean?
)
