package com.rensatec.plugin.push.converter

/**
 * Turns the string data of a push into the map sent to the web.
 */
object MapConverter {
    fun convert(data: Map<String, String>): Map<String, Any> = data.toMap()
}
