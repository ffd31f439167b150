/*
 * Content variants for launchShare; File carries base64 data that is written to a temp file and
 * shared as a Uri.
 */
package com.rensatec.actionlauncher

sealed class SharedValue{

    data class File(val mimetype: String, val base64: String): SharedValue()
    data class Uri(val mimetype: String, val uri: String, val flags : Int = 1) : SharedValue()
    data class Url(val url : String) : SharedValue()
    data class Text(val text : String) : SharedValue()
    data class Email(val text: String, val subject: String, val toEmails: List<String>) : SharedValue()
}
