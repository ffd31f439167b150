package com.rensatec.network.exceptions

import com.rensatec.network.model.response.NetworkResponse

/**
 * A request that failed to connect, or got a non-2xx [response].
 */
open class ConnectionException(
        message: String? = null,
        val response: NetworkResponse? = null,
        networkCause: Throwable? = null
) : Exception(message ?: networkCause?.message, networkCause)
