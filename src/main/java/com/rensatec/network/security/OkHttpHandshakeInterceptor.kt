/*
 * Gates each OkHttp request on its TLS handshake by wrapping the peer certificates and cipher
 * suite in a NetworkSSLSession. It then asks each NetworkInterceptor to verify the host of the
 * route.
 */
package com.rensatec.network.security

import com.rensatec.network.interceptor.NetworkInterceptor

import java.io.IOException
import javax.net.ssl.SSLPeerUnverifiedException

import okhttp3.Interceptor
import okhttp3.Response

class OkHttpHandshakeInterceptor(private val interceptors: List<NetworkInterceptor>) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // A missing connection or a missing handshake, as on a plain HTTP connection, raises
        // SSLPeerUnverifiedException before any verifier runs.
        val connection = chain.connection() ?: throw SSLPeerUnverifiedException("Connection not allowed")
        val handshake = connection.handshake() ?: throw SSLPeerUnverifiedException("Connection not allowed")
        val session = NetworkSSLSession(handshake.peerCertificates, handshake.cipherSuite.javaName)
        val host = connection.route().address.url.host
        // The all check stops at the first verifier that rejects the connection, and it is true
        // for an empty list, so with no verifiers every request proceeds.
        if (interceptors.all { it.verifyConnection(host, session) }) {
            return chain.proceed(chain.request())
        } else {
            throw SSLPeerUnverifiedException("Connection to [$host] is not allowed")
        }
    }

}
