/*
 * Adapts the library's request models to OkHttp. One builder extension turns a body model into a
 * RequestBody and sets the method, another adds headers, and a function reads a response's headers
 * back into a map. The body is built before the method is chosen, because the method decides
 * whether the body is used.
 */
package com.rensatec.network.impl

import com.rensatec.network.constant.Method
import com.rensatec.network.model.request.NetworkRequestBody
import com.rensatec.network.model.multipart.PartBody
import okhttp3.FormBody
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Sets the method and its body. GET sends no body, and DELETE none when its content is null.
 */
internal fun Request.Builder.addMethodWithBody(method: Method, body: NetworkRequestBody): Request.Builder {
    // Null only when a plain body has no content; form and multipart bodies are always built, even
    // when empty.
    val requestBody: RequestBody? = when (body) {
        is NetworkRequestBody.RequestBody -> body.body?.toRequestBody(body.contentType?.toMediaTypeOrNull())
        is NetworkRequestBody.FormBody -> FormBody.Builder().apply {
            body.values.forEach { (name, value) -> add(name, value) }
        }.build()
        is NetworkRequestBody.MultipartBody -> MultipartBody.Builder()
                .setType(body.type.mediaType.toMediaType())
                .apply {
                    body.parts.forEach { part ->
                        val partBody = when (val content = part.body) {
                            is PartBody.ByteArrayBody -> content.content.toRequestBody(content.contentType?.toMediaTypeOrNull())
                            is PartBody.FileBody -> content.file.asRequestBody(content.contentType?.toMediaTypeOrNull())
                        }
                        // Each part keeps its own headers, such as the Content-Disposition set by
                        // Part's constructors.
                        addPart(part.headers.toHeaders(), partBody)
                    }
                }.build()
    }
    // OkHttp rejects a body on GET and requires one on POST, PUT and PATCH, so those three get an
    // empty body when none was built.
    return when (method) {
        Method.GET -> method(method.name, null)
        Method.DELETE -> method(method.name, requestBody)
        else -> method(method.name, requestBody ?: ByteArray(0).toRequestBody())
    }
}

internal fun Request.Builder.addHeaders(headers: Map<String, String>): Request.Builder {
    // addHeader appends rather than replaces, so a name already set on the builder keeps its
    // earlier value as well.
    headers.forEach { (name, value) -> addHeader(name, value) }
    return this
}

/**
 * Header names are matched ignoring case (HTTP/2 sends them in lower case); repeated headers are
 * joined with ", ".
 */
internal fun mapHeaders(response: Response): Map<String, String> {
    // For example, two Set-Cookie headers a and b become one entry "a, b", and looking up either
    // set-cookie or Set-Cookie finds it.
    return response.headers.names().associateWith { response.headers.values(it).joinToString(", ") }
            .toSortedMap(String.CASE_INSENSITIVE_ORDER)
}
