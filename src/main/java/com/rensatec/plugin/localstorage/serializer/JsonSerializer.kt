/*
 * Turns a JSON element into the text that gets stored: string primitives yield their raw content,
 * everything else its JSON form.
 */
package com.rensatec.plugin.localstorage.serializer

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

class JsonSerializer : Serializer {
    override fun serialize(jsonElement: JsonElement?): String {
        if (jsonElement is JsonPrimitive) {
            if (jsonElement.isString) {
                return jsonElement.asString
            }
        }
        // Numbers, booleans, objects and arrays keep their JSON text, and a null element gives
        // "null" through Kotlin's nullable toString.
        return jsonElement.toString()
    }
}
