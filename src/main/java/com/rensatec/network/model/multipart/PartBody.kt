/*
 * Holds one multipart part's payload, either in-memory bytes or a file, with an optional content
 * type.
 */
package com.rensatec.network.model.multipart

import java.io.File

sealed class PartBody(val contentType: String?) {
    class ByteArrayBody(val content: ByteArray, contentType: String? = null) : PartBody(contentType)
    class FileBody(val file: File, contentType: String? = null) : PartBody(contentType)
}
