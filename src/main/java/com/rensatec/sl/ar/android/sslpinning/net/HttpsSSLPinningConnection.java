package com.rensatec.sl.ar.android.sslpinning.net;

import java.net.URL;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.WeakHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * An established HTTPS connection as the checkers see it: its URL and the server's chain. The
 * chain is remembered per connection, since some HttpsURLConnection implementations drop it once
 * the response body has been read.
 */
public class HttpsSSLPinningConnection {

    private static final Map<HttpsURLConnection, Certificate[]> CHAINS = new WeakHashMap<HttpsURLConnection, Certificate[]>();

    private final HttpsURLConnection connection;

    public HttpsSSLPinningConnection(final HttpsURLConnection connection) {
        this.connection = connection;
    }

    public URL getURL() {
        return connection.getURL();
    }

    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        synchronized (CHAINS) {
            try {
                final Certificate[] chain = connection.getServerCertificates();
                CHAINS.put(connection, chain);
                return chain;
            } catch (final IllegalStateException e) {
                final Certificate[] chain = CHAINS.get(connection);
                if (chain == null) {
                    throw new SSLPeerUnverifiedException(e.getMessage());
                }
                return chain;
            }
        }
    }
}
