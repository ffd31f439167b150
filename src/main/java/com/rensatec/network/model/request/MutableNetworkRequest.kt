package com.rensatec.network.model.request

import com.rensatec.network.constant.Method
import com.rensatec.network.model.NetworkRequest
import com.rensatec.network.model.multipart.MultiPartType

/**
 * Defaults are POST, an empty URL, no headers and a byte body with null content.
 */
class MutableNetworkRequest : NetworkRequest {
    override var method: Method = Method.POST
    override var url: String = ""
    override var body: NetworkRequestBody = NetworkRequestBody.RequestBody(null)
    override var headers: Map<String, String> = emptyMap()

    /**
     * Establish a byte array request body with an optional content type.
     */
    fun body(content: ByteArray?, contentType: String? = null) {
        this.body = NetworkRequestBody.RequestBody(content, contentType)
    }

    /**
     * Establish a multipart body of type [type] for the request
     */
    fun body(type: MultiPartType, block: NetworkRequestBody.MultipartBody.() -> Unit) {
        val multiPartBody = NetworkRequestBody.MultipartBody(type = type)
        // The block fills the parts before assignment, so a throwing block leaves the previous
        // body in place.
        multiPartBody.block()
        this.body = multiPartBody
    }

    /**
     * Establish a form body built from [values].
     */
    fun formBody(values: Map<String, String>) {
        this.body = NetworkRequestBody.FormBody(values)
    }
}
