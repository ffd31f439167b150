/*
 * Builds an SSLSocketFactory for TLS. When trust verification is on, addTrustedCertificates parses
 * certificate strings into a map keyed by alias. createSocketFactory then loads that map into a
 * fresh in-memory key store, derives trust managers from it and initializes the shared SSLContext.
 * When verification is off, certificates are ignored and the context gets null trust managers, so
 * the platform's default trust applies. Certificates must be added before createSocketFactory is
 * called to take effect, and each call re-initializes the same context.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateChainVerifier {

	private static final Logger LOG = LoggerFactory.getLogger(CertificateChainVerifier.class);

	/**
	 * Overwritten on each createSocketFactory call; stays null when trust is not verified.
	 */
	private TrustManager[] trustManagers;
	private boolean verifyTrust;
	/**
	 * Created once in the constructor and re-initialized on every createSocketFactory call, so
	 * factories handed out earlier share this context.
	 */
	private SSLContext sslContext;
	/**
	 * Trusted certificates to be used on SSL operations, by alias
	 */
	private Map<String, X509Certificate> trustedCertificates;

	/**
	 * Protocol to be used in the SSLContext
	 */
	private static final String PROTOCOL = "TLS";

	public CertificateChainVerifier(boolean verifyTrust) throws SslContextException {
		this.verifyTrust = verifyTrust;

		try {
			// Throws from the constructor if the JVM offers no TLS implementation, rather than
			// failing later when a factory is built.
			sslContext = SSLContext.getInstance(PROTOCOL);
		} catch (NoSuchAlgorithmException e) {
			throw new SslContextException("Unknown Algorithm [" + PROTOCOL + "]", e);
		}
		trustedCertificates = new HashMap<String, X509Certificate>();

	}

	private KeyStore buildTrustStore() throws SslContextException {
		KeyStore trustStore = null;
		try {
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and password yields an empty store, so only the
			// configured certificates end up trusted and nothing from the JVM's default trust
			// store is included.
			trustStore.load(null, null);
		} catch (KeyStoreException e) {
			throw new SslContextException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SslContextException("Could not create keystore to add the trusted certs", e);
		} catch (CertificateException e) {
			throw new SslContextException("Could not add certs into trusted keystore", e);
		} catch (IOException e) {
			throw new SslContextException("Could not load trusted keystore", e);
		}

		LOG.trace("There are {} trusted SSL certificates from configuration", trustedCertificates.size());

		// A certificate the key store rejects is logged and skipped instead of failing the whole
		// build, so the store then trusts only the remaining ones.
		for (String key : trustedCertificates.keySet()) {
			X509Certificate cert = trustedCertificates.get(key);
			try {
				KeyStore.TrustedCertificateEntry trustedCert = new KeyStore.TrustedCertificateEntry(cert);
				trustStore.setEntry(key, trustedCert, null);
				LOG.debug("Certificate [{}]" + " added to KeyStore", key);
			} catch (KeyStoreException e) {
				LOG.warn("Was unable to set the Certificate " + key + " into Trust KeyStore.", e);
			}
		}

		return trustStore;
	}

	/**
	 * 
	 * @return SSLSocketFactory a SSLSocketFactory
	 * @throws SslContextException
	 */
	public SSLSocketFactory createSocketFactory() throws SslContextException {

		if (this.verifyTrust) {
			KeyStore trustedStore = this.buildTrustStore();

			try {
				TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// The built store is never null here, so trust is limited to the configured
				// certificates rather than falling back to the default store.
				tmFactory.init(trustedStore);
				this.trustManagers = tmFactory.getTrustManagers();
			} catch (NoSuchAlgorithmException e) {
				throw new SslContextException("Could not init TrustManager", e);
			} catch (KeyStoreException e) {
				throw new SslContextException("Could not add Keystore to TrustManager", e);
			}
		} else {
			// do not check against configured certificates. Use the platform's default trust.
			this.trustManagers = null;
		}

		try {
			// Null key managers mean no client certificate is offered during the handshake.
			this.sslContext.init(null, this.trustManagers, new SecureRandom());
		} catch (KeyManagementException e) {
			throw new SslContextException("Could not init SSLContext", e);
		}

		return this.sslContext.getSocketFactory();
	}

	public void addTrustedCertificates(Map<String, String> certificatesMap) throws SslContextException {

		// With verification off the argument is ignored entirely, so even a null or empty map
		// raises no error.
		if (!this.verifyTrust) {
			// do not add certificates if doesn't verify the trust
			return;
		}

		if (certificatesMap == null || certificatesMap.isEmpty()) {
			throw new SslContextException("Null or invalid (Set of) Certificate(s)");
		}

		// Entries are stored one by one and an alias already present is replaced; if one entry
		// fails to parse, entries stored before it in this loop stay and the rest are skipped.
		for (Map.Entry<String, String> entry : certificatesMap.entrySet()) {
			try {
				X509Certificate certificate = CertificateUtils.parseCertificate(entry.getValue());
				((trustedCertificates)).put(entry.getKey(), certificate);
			} catch (CertificateException e) {
				LOG.error("The Certificate couldnot be converted from Base64.", e);
				throw new SslContextException("The certificate [" + entry.getKey() + "] couldnot be converted from Base64.", e);
			}
		}
	}
}
