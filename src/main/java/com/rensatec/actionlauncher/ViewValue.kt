package com.rensatec.actionlauncher

sealed class ViewValue {
    /** The content is base64 and is decoded into a temporary file before viewing. */
    data class File(val mimeType: String, val base64: String) : ViewValue()
    data class Url(val url: String) : ViewValue()
    data class Uri(val mimeType: String, val uri: String) : ViewValue()
}
