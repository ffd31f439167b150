/*
 * Describes a request as four mutable properties. It also provides a deprecated fluent Builder
 * that fills a MutableNetworkRequest step by step and applies any raw body only at build time.
 */
package com.rensatec.network.model

import com.rensatec.network.constant.Method
import com.rensatec.network.model.multipart.NetworkMultiPartBody
import com.rensatec.network.model.request.MutableNetworkRequest
import com.rensatec.network.model.request.NetworkRequestBody
import java.nio.charset.Charset

interface NetworkRequest {
    var url: String
    var headers: Map<String, String>
    var body: NetworkRequestBody
    var method: Method

    @Deprecated(level = DeprecationLevel.WARNING, message = "we are going to replace with request DSL method", replaceWith = ReplaceWith(expression = "request{ }", imports = ["import com.rensatec.network.model.request.request"]))
    class Builder {
        private val networkRequest: MutableNetworkRequest
        /**
         * A raw body and its content type are stored separately so they can be passed together in
         * build.
         */
        private var body: ByteArray? = null
        private var contentType: String? = null

        constructor() {
            networkRequest = MutableNetworkRequest()
        }

        fun method(method: Method): Builder {
            networkRequest.method = method
            return this
        }

        fun url(url: String): Builder {
            networkRequest.url = url
            return this
        }

        fun headers(headers: HashMap<String, String>): Builder {
            networkRequest.headers = headers
            return this
        }

        fun body(body: ByteArray?): Builder {
            this.body = body
            return this
        }

        /**
         * Charset.forName throws for an unknown or unsupported charset name.
         */
        fun body(body: String, charset: String): Builder {
            this.body = body.toByteArray(Charset.forName(charset))
            return this
        }

        fun contentType(contentType: String): Builder {
            this.contentType = contentType
            return this
        }

        fun setMultiPartBody(multiPartBody: NetworkMultiPartBody): Builder {
            // The multipart body is applied immediately, while a raw body set on this builder is
            // applied later, in build.
            networkRequest.body(multiPartBody.type) {
                addParts(multiPartBody.parts)
            }
            return this
        }

        /**
         * Returns the same instance every time, so builder calls made after build still change the
         * returned request. A null body leaves the request's body untouched.
         */
        fun build(): NetworkRequest {
            body?.let {
                networkRequest.body(it, contentType)
            }
            return networkRequest
        }
    }
}
