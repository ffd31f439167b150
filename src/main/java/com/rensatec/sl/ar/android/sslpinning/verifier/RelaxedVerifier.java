package com.rensatec.sl.ar.android.sslpinning.verifier;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

/**
 * Accepts any server chain and host name, for connections that are pinned after they are
 * established.
 */
public class RelaxedVerifier implements X509TrustManager, HostnameVerifier {

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    @Override
    public boolean verify(final String hostname, final SSLSession session) {
        return true;
    }
}
