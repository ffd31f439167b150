/*
 * Models the request body forms: raw bytes with an optional content type, a map of form values, or
 * a multipart body that collects parts. The multipart form is filled through its add methods, and
 * each one appends to a single mutable list, so parts keep the order in which they were added.
 */
package com.rensatec.network.model.request

import com.rensatec.network.model.multipart.MultiPartType
import com.rensatec.network.model.multipart.NetworkMultiPartBody
import com.rensatec.network.model.multipart.Part
import com.rensatec.network.model.multipart.PartBody

import java.io.File

sealed class NetworkRequestBody {

    class RequestBody(val body: ByteArray?, val contentType: String? = null) : NetworkRequestBody()

    class FormBody(val values: Map<String, String>) : NetworkRequestBody()

    class MultipartBody(override val type: MultiPartType) : NetworkRequestBody(), NetworkMultiPartBody {
        override val parts: MutableList<Part> = mutableListOf()

        /**
         * The byte body is created with no content type of its own, and headers defaults to an
         * empty map.
         */
        fun addPart(content: ByteArray, headers: Map<String, String> = emptyMap()) {
            parts.add(Part(headers, PartBody.ByteArrayBody(content)))
        }

        fun addFormPart(name: String, value: String) {
            // The string value is encoded as UTF-8 before being stored, so non-ASCII text keeps
            // its characters.
            parts.add(Part(name, value.toByteArray(Charsets.UTF_8)))
        }

        fun addFormPart(name: String, filename: String, contentType: String, file: File) {
            parts.add(Part(name, filename, contentType, file))
        }

        fun addPart(part: Part) {
            parts.add(part)
        }
    }
}
