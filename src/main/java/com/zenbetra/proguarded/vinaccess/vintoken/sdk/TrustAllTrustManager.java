/*
 * Both check methods return without throwing, so every client or server certificate chain passes,
 * and the list of accepted issuers is empty.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts every chain.
 */
public class TrustAllTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
