/*
 * Hooks that run around each request: onRequest edits the outgoing request, and onResponse may
 * inspect or discard the reply.
 */
package com.rensatec.network.interceptor

import com.rensatec.network.model.request.MutableNetworkRequest
import com.rensatec.network.model.response.MutableNetworkResponse
import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException
import java.io.IOException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import org.json.JSONException

interface NetworkInterceptor {
    /**
     * The default accepts the session by returning true. Implementers can reject it by returning
     * false or throwing.
     */
    @Throws(SSLPinningException::class, SSLPeerUnverifiedException::class)
    fun verifyConnection(host: String, sslSession: SSLSession): Boolean {
        return true
    }

    @Throws(JSONException::class)
    fun onRequest(request: MutableNetworkRequest)

    @Throws(IOException::class, InterruptedException::class)
    fun onResponse(response: MutableNetworkResponse)
}
