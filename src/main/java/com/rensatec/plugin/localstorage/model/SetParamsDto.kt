/*
 * Carries a storage key with its secure flag and the JSON value read from the "value" field.
 */
package com.rensatec.plugin.localstorage.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class SetParamsDto(key: String, @field:SerializedName("value") val value: JsonElement?, secure: Boolean?) : KeyDto(key, secure)
