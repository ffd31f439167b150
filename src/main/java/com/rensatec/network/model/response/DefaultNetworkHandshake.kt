/*
 * Exposes a handshake's certificates, cipher suite and URL, where uRL simply returns url.
 */
package com.rensatec.network.model.response

import java.net.URL
import java.security.cert.Certificate

class DefaultNetworkHandshake(
    private val certificates: List<Certificate>,
    override val cipherSuite: String,
    override val url: URL?
) : NetworkHandshake {

    override val uRL: URL?
        get() = url

    /**
     * Builds a new array from the list on each read, so changing the returned array leaves the
     * stored list unchanged.
     */
    override val serverCertificates: Array<Certificate>
        get() = certificates.toTypedArray()

}
