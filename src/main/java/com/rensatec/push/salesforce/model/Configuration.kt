/*
 * Turns a loosely typed map into a push Configuration. A missing entry, or one of the wrong type,
 * falls back to the data class default.
 */
package com.rensatec.push.salesforce.model

data class Configuration(
        val contactKey: String? = null,
        val enablePush: Boolean = true,
        val enableGeolocation: Boolean = false
)

fun Map<String, Any?>.toConfiguration(): Configuration {
    /**
     * The key read here is "setContactKey", and any non-String value becomes null.
     */
    val contactKey = this["setContactKey"] as? String
    val enablePush = this["enablePush"] as? Boolean ?: true
    val enableGeolocation = this["enableGeolocation"] as? Boolean ?: false
    return Configuration(contactKey, enablePush, enableGeolocation)
}
