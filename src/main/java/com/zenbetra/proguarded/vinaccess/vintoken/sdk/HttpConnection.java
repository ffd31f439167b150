/*
 * Serves as a HostnameVerifier for TLS sessions. It can check the validity dates of every peer
 * certificate, and it can match the host name against the first peer certificate using
 * CertificateHostMatcher. Unreadable peer certificates, expired or not-yet-valid certificates and
 * unparsable names throw SdkRuntimeException. A name mismatch or an empty chain returns false
 * instead. The static debug flag is shared by all instances and only controls logging.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.text.ParseException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpConnection implements HostnameVerifier {

	private static final Logger LOG = LoggerFactory.getLogger(HttpConnection.class);

	/**
	 * Static, so setDebugLogging changes logging for every instance at once.
	 */
	private static boolean debugLogging = false;
	private boolean checkCertificateDates;
	private boolean checkHostname;

	public HttpConnection(boolean checkCertificateDates, boolean checkHostname) {
		this.checkCertificateDates = checkCertificateDates;
		this.checkHostname = checkHostname;
	}

	public static void setDebugLogging(boolean debugLogging) {
		HttpConnection.debugLogging = debugLogging;
	}

	/**
	 * Checks each certificate against the current time and throws on the first that fails, using
	 * its 1-based position in the message.
	 */
	private void checkCertificateValidity(X509Certificate[] certs) {
		int totalCertificates = certs.length;

		for (int i = 0; i < totalCertificates; i++) {
			X509Certificate cert = certs[i];
			try {
				// Verify validity period
				cert.checkValidity();
			} catch (CertificateExpiredException e) {
				if (debugLogging) {
					LOG.error("The server certificate " + (i + 1) + " is expired: " + e.getMessage());
				}
				throw new SdkRuntimeException("The server certificate " + (++i) + " is expired. " + e.getMessage(), e);
			} catch (CertificateNotYetValidException e) {
				if (debugLogging) {
					LOG.error("The server certificate " + (i + 1) + " is not valid yet.: " + e.getMessage());
				}
				throw new SdkRuntimeException("The server certificate " + (++i) + " is not valid yet: " + e.getMessage(), e);
			}
			if (debugLogging) {
				LOG.debug("The certificate " + (i + 1) + " has valid date");
			}
		}
	}

	public static boolean isDebugLogging() {
		return debugLogging;
	}

	private boolean matchesCertificate(String hostname, X509Certificate cert) {
		if (debugLogging) {
			LOG.trace(CertificateUtils.describe(cert));
		}

		CertificateHostMatcher certMatcher = new CertificateHostMatcher(hostname);

		try {
			return certMatcher.matches(cert);
		} catch (ParseException e) {
			if (debugLogging) {
				LOG.error("Invalid certificate distiguished name: " + e.getMessage());
			}
			throw new SdkRuntimeException("Invalid certificate distiguished name: " + e.getMessage(), e);
		} catch (CertificateParsingException e) {
			if (debugLogging) {
				LOG.error("Error parsing certificate: " + e.getMessage());
			}
			throw new SdkRuntimeException("Error parsing certificate: " + e.getMessage(), e);
		}
	}

	@Override
	public boolean verify(String hostname, SSLSession sslSession) {
		X509Certificate[] certs;
		try {
			certs = (X509Certificate[]) sslSession.getPeerCertificates();
		} catch (SSLPeerUnverifiedException e2) {
			if (debugLogging) {
				LOG.error("The peer identity has not been verified " + e2.getMessage());
			}
			throw new SdkRuntimeException("The peer identity has not been verified: " + e2.getMessage(), e2);
		}
		// Dates are checked before the host name, so a date failure throws even when the name
		// would not match.
		if (checkCertificateDates) {
			checkCertificateValidity(certs);
		}
		if (checkHostname) {
			if (certs != null && certs.length > 0) {
				// Only the first certificate, the peer's own, is matched against the host name.
				return this.matchesCertificate(hostname, certs[0]);
			} else {
				if (debugLogging) {
					LOG.warn("Any server certificates founded.");
				}
				return false;
			}
		}
		if (debugLogging) {
			LOG.debug("The hostname was not verified");
		}
		// With host name checking off, this returns true whether or not dates were checked.
		return true;
	}
}
