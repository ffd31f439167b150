/*
 * Runs HTTP requests through OkHttp, either blocking or with a callback, and hands back the
 * module's own request and response types. Every request first goes through the registered
 * interceptors' onRequest and is then turned into an OkHttp Request. Each OkHttp response is
 * wrapped with its TLS handshake and shown to the interceptors' onResponse. An interceptor may
 * discard it, and the request is then sent again synchronously. The interceptor list is shared
 * with the OkHttp network interceptor, and the cookie manager backs both cookie handling and
 * cleanAllCookies.
 */
package com.rensatec.network.impl

import android.content.Context
import android.util.Log
import com.rensatec.network.AndroidConnectionChecker
import com.rensatec.network.ConnectionChecker
import com.rensatec.network.NetworkWorker
import com.rensatec.network.RequestCallback
import com.rensatec.network.exceptions.ConnectionException
import com.rensatec.network.exceptions.NotConnectionAvailable
import com.rensatec.network.exceptions.SslConnectionException
import com.rensatec.network.interceptor.NetworkInterceptor
import com.rensatec.network.model.NetworkRequest
import com.rensatec.network.model.request.MutableNetworkRequest
import com.rensatec.network.model.response.DefaultNetworkHandshake
import com.rensatec.network.model.response.MutableNetworkResponse
import com.rensatec.network.model.response.NetworkHandshake
import com.rensatec.network.model.response.NetworkResponse
import com.rensatec.network.model.response.body.impl.OkHttpBody
import com.rensatec.network.security.OkHttpHandshakeInterceptor
import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import javax.net.ssl.SSLException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * When a client is passed in, its builder is reused and cookieManager is not installed as its
 * cookie jar, yet cleanAllCookies still clears cookieManager's store.
 */
class OkHttpNetworkWorker @JvmOverloads constructor(
        context: Context,
        client: OkHttpClient? = null,
        private val cookieManager: CookieManager = CookieManager(null, CookiePolicy.ACCEPT_ALL),
        private val connectionChecker: ConnectionChecker = AndroidConnectionChecker(context)
) : NetworkWorker {

    companion object {
        private val TAG = OkHttpNetworkWorker::class.java.simpleName
    }

    /**
     * Kept in insertion order, which is the order onRequest and onResponse run in. The same list
     * instance is handed to OkHttpHandshakeInterceptor.
     */
    private val interceptors = mutableListOf<NetworkInterceptor>()
    private val client: OkHttpClient

    init {
        // Both branches get the handshake network interceptor, so a caller's client gains it too.
        this.client = (client?.newBuilder()
                ?: OkHttpClient.Builder().cookieJar(JavaNetCookieJar(cookieManager)))
                .addNetworkInterceptor(OkHttpHandshakeInterceptor(interceptors))
                .build()
    }

    @Throws(ConnectionException::class, NotConnectionAvailable::class, JSONException::class)
    override fun execute(networkRequest: NetworkRequest): NetworkResponse {
        // Interceptors may change the request in place before it is converted, so their edits
        // reach the wire.
        for (interceptor in interceptors) {
            interceptor.onRequest(networkRequest as MutableNetworkRequest)
        }
        return executeSync(networkRequest)
    }

    @Throws(ConnectionException::class, NotConnectionAvailable::class, JSONException::class)
    override fun execute(requestBlock: MutableNetworkRequest.() -> Unit): NetworkResponse {
        // A block-built request goes through the same path, so interceptors still run on it.
        return execute(MutableNetworkRequest().apply(requestBlock))
    }

    @Throws(JSONException::class)
    override fun enqueue(networkRequest: NetworkRequest, callback: RequestCallback) {
        for (interceptor in interceptors) {
            interceptor.onRequest(networkRequest as MutableNetworkRequest)
        }
        // No connectivity check is made here, unlike executeSync. Failures arrive through the
        // callback instead.
        executeAsync(networkRequest, callback)
    }

    override fun addInterceptor(interceptor: NetworkInterceptor) {
        interceptors.add(interceptor)
    }

    override fun cleanAllCookies(): Boolean {
        // Returns false only when the cookie store is null. The result of removeAll is not
        // checked.
        return cookieManager.cookieStore?.apply { removeAll() } != null
    }

    private fun buildRequest(networkRequest: NetworkRequest): Request {
        return Request.Builder()
                .url(networkRequest.url)
                .apply {
                    addMethodWithBody(networkRequest.method, networkRequest.body)
                }
                .apply {
                    addHeaders(networkRequest.headers)
                }
                .build()
    }

    private fun executeSync(networkRequest: NetworkRequest): NetworkResponse {
        // Checked before any OkHttp call, so an offline device fails fast with
        // NotConnectionAvailable.
        if (!connectionChecker.isNetworkAvailable())
            throw NotConnectionAvailable()

        val request = buildRequest(networkRequest)

        return try {
            val okHttpResponse = client.newCall(request).execute()
            handleResponse(networkRequest, okHttpResponse)
        } catch (e: SSLException) {
            Log.e(TAG, e.message, e)
            throw SslConnectionException(networkRequest.url, e.message.orEmpty())
        } catch (e: IOException) {
            Log.e(TAG, e.message, e)
            throw ConnectionException(networkCause = e)
        }
    }

    private fun executeAsync(networkRequest: NetworkRequest, requestCallback: RequestCallback) {

        val request = buildRequest(networkRequest)

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Same split as executeSync: TLS failures become SslConnectionException, and any
                // other IO failure becomes ConnectionException.
                if (e is SSLException)
                    requestCallback.onError(SslConnectionException(networkRequest.url, e.message))
                else
                    requestCallback.onError(ConnectionException(networkCause = e))
            }

            // This runs on OkHttp's callback thread. A discard-triggered resend inside
            // handleResponse therefore blocks this thread.
            override fun onResponse(call: Call, response: Response) {
                try {
                    requestCallback.onComplete(handleResponse(networkRequest, response))
                } catch (e: ConnectionException) {
                    requestCallback.onError(e)
                } catch (e: NotConnectionAvailable) {
                    // handleResponse can reach executeSync when a response is discarded, and that
                    // call may throw NotConnectionAvailable. Here it is rewrapped as a
                    // ConnectionException for the callback.
                    requestCallback.onError(ConnectionException(e.message, null))
                }
            }
        })
    }

    private fun handleResponse(networkRequest: NetworkRequest, response: Response): NetworkResponse {
        val networkResponse = MutableNetworkResponse(
                OkHttpBody(response.body),
                mapHeaders(response),
                response.code,
                networkRequest,
                response.message)

        // The handshake is set before the interceptors run, so onResponse can inspect
        // certificates.
        networkResponse.handshake = createHandshake(response)

        // The loop stops at the first interceptor that discards. Later interceptors never see that
        // response.
        for (interceptor in interceptors) {
            interceptor.onResponse(networkResponse)

            // an interceptor may discard the response and have the request sent again
            if (networkResponse.isDiscarded) {
                // The discarded response is closed to release its connection before the resend.
                response.close()
                // The resend uses the response's request, which an interceptor may have replaced.
                // It skips onRequest and runs every onResponse again, with no cap on repeats here.
                return executeSync(networkResponse.request)
            }
        }

        // isSuccessful covers codes 200–299. A 404, for example, throws a ConnectionException that
        // still carries the wrapped response.
        if (!response.isSuccessful)
            throw ConnectionException(response.message, networkResponse)

        return networkResponse
    }

    private fun createHandshake(response: Response): NetworkHandshake {
        // A plain-HTTP response has no handshake, which gives an empty certificate list, an empty
        // cipher string and a null URL.
        return response.handshake?.let {
            DefaultNetworkHandshake(it.peerCertificates, it.cipherSuite.toString(), response.request.url.toUrl())
        } ?: DefaultNetworkHandshake(emptyList(), "", null)
    }
}
