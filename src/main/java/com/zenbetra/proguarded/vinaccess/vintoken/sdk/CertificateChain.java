/*
 * Applies the hostname verifier and SSL socket factory held by the SecureConnection base class to
 * an HTTPS connection.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateChain extends SecureConnection {
    private static final Logger LOG = LoggerFactory.getLogger(CertificateChain.class);

    public CertificateChain(VerificationSettings verificationSettings, Map<String, String> certMap) throws SslContextException {
        super(verificationSettings, certMap);
    }

    /**
     * Takes effect only if called before the connection connects, as the handshake uses both
     * settings; createSocketFactory may throw SslContextException.
     */
    public void configureSsl(HttpsURLConnection connection) throws SslContextException {
        LOG.trace("Setting SSL Context for Connection [" + connection.getURL().toString() + "]");
        connection.setHostnameVerifier(this.connection);
        connection.setSSLSocketFactory(this.certificateVerifier.createSocketFactory());
    }
}
