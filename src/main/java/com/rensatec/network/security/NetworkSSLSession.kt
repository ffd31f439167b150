/*
 * Wraps a peer certificate list and a cipher suite name as an SSLSession, so that
 * NetworkInterceptor verifiers can inspect them. Only getPeerCertificates and getCipherSuite
 * return data, and every other SSLSession method throws IllegalStateException, so callers must use
 * only those two. OkHttpHandshakeInterceptor builds one of these for each intercepted request from
 * the OkHttp handshake.
 */
package com.rensatec.network.security

import java.security.Principal
import java.security.cert.Certificate

import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSessionContext
import javax.security.cert.X509Certificate

class NetworkSSLSession(
    private val peerCertificates: List<Certificate>,
    private val cipherSuite: String
) : SSLSession {

    override fun getPeerCertificates(): Array<Certificate> {
        // Returns a new array on each call, so a caller that changes it does not alter the stored
        // list.
        return peerCertificates.toTypedArray()
    }

    override fun getCipherSuite(): String {
        return cipherSuite
    }

    /**
     * From here on, each method throws IllegalStateException with "Not supported". This includes
     * invalidate and isValid, so code that checks session validity gets an exception rather than a
     * true or false answer.
     */
    override fun getId(): ByteArray {
        throw IllegalStateException("Not supported")
    }

    override fun getSessionContext(): SSLSessionContext {
        throw IllegalStateException("Not supported")
    }

    override fun getCreationTime(): Long {
        throw IllegalStateException("Not supported")
    }

    override fun getLastAccessedTime(): Long {
        throw IllegalStateException("Not supported")
    }

    override fun invalidate() {
        throw IllegalStateException("Not supported")
    }

    override fun isValid(): Boolean {
        throw IllegalStateException("Not supported")
    }

    override fun putValue(name: String?, value: Any?) {
        throw IllegalStateException("Not supported")
    }

    override fun getValue(name: String?): Any {
        throw IllegalStateException("Not supported")
    }

    override fun removeValue(name: String?) {
        throw IllegalStateException("Not supported")
    }

    override fun getValueNames(): Array<String> {
        throw IllegalStateException("Not supported")
    }

    override fun getLocalCertificates(): Array<Certificate> {
        throw IllegalStateException("Not supported")
    }

    /**
     * The older javax.security.cert chain is unsupported as well, so peer certificates can be read
     * only through getPeerCertificates.
     */
    override fun getPeerCertificateChain(): Array<X509Certificate> {
        throw IllegalStateException("Not supported")
    }

    override fun getPeerPrincipal(): Principal {
        throw IllegalStateException("Not supported")
    }

    override fun getLocalPrincipal(): Principal {
        throw IllegalStateException("Not supported")
    }

    override fun getProtocol(): String {
        throw IllegalStateException("Not supported")
    }

    override fun getPeerHost(): String {
        throw IllegalStateException("Not supported")
    }

    override fun getPeerPort(): Int {
        throw IllegalStateException("Not supported")
    }

    override fun getPacketBufferSize(): Int {
        throw IllegalStateException("Not supported")
    }

    override fun getApplicationBufferSize(): Int {
        throw IllegalStateException("Not supported")
    }

}
