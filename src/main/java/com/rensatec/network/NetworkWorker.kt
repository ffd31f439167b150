/*
 * Contract for sending requests synchronously or through a callback, adding interceptors and
 * clearing cookies; the lambda form of execute builds the request in place before sending it.
 */
package com.rensatec.network

import com.rensatec.network.interceptor.NetworkInterceptor
import com.rensatec.network.model.NetworkRequest
import com.rensatec.network.model.request.MutableNetworkRequest
import com.rensatec.network.model.response.NetworkResponse

interface NetworkWorker {
    fun execute(networkRequest: NetworkRequest): NetworkResponse

    fun execute(requestBlock: MutableNetworkRequest.() -> Unit): NetworkResponse

    fun enqueue(networkRequest: NetworkRequest, callback: RequestCallback)

    fun addInterceptor(interceptor: NetworkInterceptor)

    fun cleanAllCookies(): Boolean
}
