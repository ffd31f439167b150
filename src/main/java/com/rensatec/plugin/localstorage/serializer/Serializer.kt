package com.rensatec.plugin.localstorage.serializer

import com.google.gson.JsonElement

/**
 * Turns a value sent by the page into the text that is stored.
 */
interface Serializer {
    fun serialize(jsonElement: JsonElement?): String
}
