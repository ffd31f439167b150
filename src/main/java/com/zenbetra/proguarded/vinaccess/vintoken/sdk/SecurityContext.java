package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS set-up for the SOAP calls, whose transport opens its own connections: init() installs the
 * configured verification as the HttpsURLConnection defaults, release() puts the previous ones
 * back (a second release does nothing).
 */
public class SecurityContext extends SecureConnection {

	private SSLSocketFactory previousFactory;

	private HostnameVerifier previousVerifier;

	private boolean installed;

	public SecurityContext(VerificationSettings settings, Map<String, String> certificates)
			throws SslContextException {
		super(settings, certificates);
	}

	public void init() throws SslContextException {
		SSLSocketFactory factory = certificateVerifier.createSocketFactory();
		previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		previousVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		HttpsURLConnection.setDefaultSSLSocketFactory(factory);
		HttpsURLConnection.setDefaultHostnameVerifier(connection);
		installed = true;
	}

	public void release() {
		if (installed) {
			HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
			HttpsURLConnection.setDefaultHostnameVerifier(previousVerifier);
			installed = false;
		}
	}
}
