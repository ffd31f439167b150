package com.rensatec.androidtoolkit.plugin.response

/**
 * An error sent back to the page: a numeric code and a text.
 */
interface ErrorMessage {
    val code: Int
    val message: String
}
