package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.SSLChecker;
import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;
import com.rensatec.sl.ar.android.sslpinning.net.HttpsSSLPinningConnection;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Checks an established connection against a catalogue site: the server certificate must name
 * the host, and a key of its chain must be one of the site's pins.
 */
public class SiteVerifier {
	private final CatalogSite site;

	public SiteVerifier(final CatalogSite site) {
		this.site = site;
	}

	public CheckResult check(final HttpsSSLPinningConnection connection) throws SSLPinningException {
		final Certificate[] chain;
		try {
			chain = connection.getServerCertificates();
		} catch (final SSLPeerUnverifiedException e) {
			throw new SSLPinningException(702, "Server certificates unavailable", e);
		}
		final X509Certificate leaf = (X509Certificate) chain[0];
		final String host = connection.getURL().getHost();
		final CheckResult hostResult = CertHostVerifier.verify(host, CertHostVerifier.getCommonNames(leaf),
				CertHostVerifier.getSubjectAltNames(leaf, host), false);
		if (hostResult.isFailed()) {
			return hostResult;
		}
		return SSLChecker.checkPins(connection, site.getPins());
	}
}
