/*
 * Keeps headers in a private var behind the read-only headers view, and records in isDiscarded
 * whether an interceptor asked for a different request.
 */
package com.rensatec.network.model.response

import com.rensatec.network.model.NetworkRequest
import com.rensatec.network.model.response.body.NetworkResponseBody

/**
 * A response an interceptor may change, or discard to have [request] sent again.
 */
class MutableNetworkResponse(
        override val body: NetworkResponseBody,
        private var responseHeaders: Map<String, String>,
        override val code: Int,
        request: NetworkRequest,
        override val message: String
) : NetworkResponse {

    /**
     * Starts as an empty handshake; a caller assigns the real one when it has it.
     */
    override var handshake: NetworkHandshake = DefaultNetworkHandshake(emptyList(), "", null)

    override val headers: Map<String, String>
        get() = responseHeaders

    override var request: NetworkRequest = request
        private set

    var isDiscarded: Boolean = false
        private set

    fun setHeaders(headers: Map<String, String>) {
        responseHeaders = headers
    }

    /**
     * The request and the discard flag can only be changed here, and both change together.
     */
    fun discardAndReplay(request: NetworkRequest) {
        this.request = request
        isDiscarded = true
    }
}
