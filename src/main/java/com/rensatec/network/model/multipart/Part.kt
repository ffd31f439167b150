/*
 * Builds multipart parts, with shortcut constructors for form fields and file uploads.
 */
package com.rensatec.network.model.multipart

import java.io.File

/**
 * One part of a multipart body: its headers and its payload.
 */
class Part(val headers: Map<String, String>, val body: PartBody) {

    /**
     * For example, name "id" gives Content-Disposition: form-data; name="id".
     */
    constructor(name: String, value: ByteArray) :
            this(mapOf(CONTENT_DISPOSITION to "form-data; name=\"$name\""), PartBody.ByteArrayBody(value))

    /**
     * The contentType is passed to the part body, not to the headers map.
     */
    constructor(name: String, filename: String, contentType: String, file: File) :
            this(mapOf(CONTENT_DISPOSITION to "form-data; name=\"$name\"; filename=\"$filename\""),
                    PartBody.FileBody(file, contentType))

    private companion object {
        const val CONTENT_DISPOSITION = "Content-Disposition"
    }
}
