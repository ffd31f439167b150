/*
 * The TLS details of a response: cipher suite, url and the certificates the server sent.
 */
package com.rensatec.network.model.response

import java.net.URL
import java.security.cert.Certificate

interface NetworkHandshake {
    val cipherSuite: String
    val url: URL?
    val uRL: URL?
    val serverCertificates: Array<Certificate>
}
