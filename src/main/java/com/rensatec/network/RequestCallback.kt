/*
 * Receives the outcome of an enqueued request: either a response or an exception.
 */
package com.rensatec.network

import com.rensatec.network.model.response.NetworkResponse

interface RequestCallback {
    fun onComplete(response: NetworkResponse)

    fun onError(e: Exception)
}
