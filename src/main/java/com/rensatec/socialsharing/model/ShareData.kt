/*
 * Describes one item to share, built from a map whose "source" entry picks the variant: raw
 * content with an optional filename, or plain text for url sources.
 */
package com.rensatec.socialsharing.model

/**
 * This is really *internal*.
 */
sealed class ShareData {

    internal data class Res(val filename: String) : ShareData()
    internal data class Www(val filename: String) : ShareData()

    data class Raw @JvmOverloads constructor(val content: String, val filename: String? = null) : ShareData()

    data class PlainText(val content: String) : ShareData()

    companion object {

        @JvmStatic
        fun fromMap(map: Map<String, Any?>): ShareData {
            // A missing or non-string content makes the cast throw, while a raw filename may be
            // absent and stays null; an unknown source throws IllegalArgumentException.
            return when (map["source"]) {
                "res" -> Res(map["filename"] as String)
                "www" -> Www(map["filename"] as String)
                "raw" -> {
                    Raw(
                        map["content"] as String,
                        map["filename"] as? String
                    )
                }
                "url",
                "compound_url" -> PlainText(map["content"] as String)
                else -> throw IllegalArgumentException("Unknown source `${map["source"]}`.")
            }
        }
    }
}
