/*
 * Read-only view of a finished request: its status code and message, headers, body, the request
 * that was sent and its handshake.
 */
package com.rensatec.network.model.response

import com.rensatec.network.model.NetworkRequest
import com.rensatec.network.model.response.body.NetworkResponseBody

interface NetworkResponse {
    val code: Int
    val message: String
    val headers: Map<String, String>
    val body: NetworkResponseBody
    val request: NetworkRequest
    val handshake: NetworkHandshake
}
