/*
 * Downloads a signed pin catalog from one of several configured update servers, pinning each
 * connection before its reply is used. The constructor reads the server list, retry count,
 * timeouts and optional basic-auth credentials from the config. update cycles through the servers,
 * pins each established TLS connection with the shared SSLChecker, and passes a pinned connection
 * to fetchCatalog. fetchCatalog parses the reply with the public key, and isSiteValid checks that
 * the new catalog still accepts the server it came from; each failure becomes an UpdaterException.
 */
package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.SSLChecker;
import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;
import com.rensatec.sl.ar.android.sslpinning.exception.UpdaterException;
import com.rensatec.sl.ar.android.sslpinning.net.HttpsSSLPinningConnection;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.verifier.RelaxedVerifier;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class CatalogUpdater implements Updater {
	private static final Logger LOGGER = Logger.getLogger(CatalogUpdater.class.getName());
	/**
	 * Server URLs from a semicolon-separated property; spaces around the separators are allowed
	 * because update trims each entry before use.
	 */
	private String[] urls;
	/**
	 * Total connection attempts across all servers, one per URL by default.
	 */
	private int retries;
	/**
	 * Milliseconds, as the connection setters take them; both default to 10 * 1000, i.e. ten
	 * seconds.
	 */
	private int readTimeout, connTimeout;
	private PublicKey publicKey;
	/**
	 * Basic-auth credentials; the Authorization header is added only when user is set.
	 */
	private String user, password;

	private SSLChecker checker;


	public CatalogUpdater(final PinningConfig config, final SSLChecker checker, final PublicKey publicKey) {
		this.publicKey = publicKey;

		this.checker = checker;

		urls = config.getProperty("com.rensatec.sl.ar.sslpinning.update.url").split(";");
		retries = config.getIntProperty("com.rensatec.sl.ar.sslpinning.update.retries", urls.length);
		readTimeout = config.getIntProperty("com.rensatec.sl.ar.sslpinning.update.readtimeout", 10 * 1000);
		connTimeout = config.getIntProperty("com.rensatec.sl.ar.sslpinning.update.conntimeout", 10 * 1000);

		user = config.getProperty("com.rensatec.sl.ar.sslpinning.update.basicauth.user");
		password = config.getProperty("com.rensatec.sl.ar.sslpinning.update.basicauth.pass");
	}

	/**
	 * Makes up to retries tries, moving to the next URL after each failure and wrapping around the
	 * list, so two URLs and retries 3 give urls[0], urls[1], urls[0]. Returns the first catalog
	 * that passes pinning and validation, otherwise throws the last try's exception, or code 801
	 * when no try ran because retries is zero or less.
	 */
	@Override
	public final SignedCatalog update(final ServerParams serverParams) throws SSLPinningException {
		UpdaterException updateException = null;
		String url = urls[0];
		for (int i = 0; i < retries; i++) {
			LOGGER.finer("Trying to update [" + (i + 1) + "/" + retries + "] at URL: " + UrlMasker.mask(url));
			HttpsURLConnection conn = null;

			try {
				final String realUrl = url.trim();
				conn = (HttpsURLConnection) new URL(realUrl).openConnection();

				// The server certificate is accepted here and pinned by the checker once connected,
				// before the request, with its credentials and params, is sent
				final RelaxedVerifier verifier = new RelaxedVerifier();
				final SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, new TrustManager[] { verifier }, new SecureRandom());
				final SSLSocketFactory factory = sc.getSocketFactory();

				final String sparams = serverParams.serialize();
				conn.setRequestProperty("X-SSLPinning-Params", sparams);

				if (user != null) {
					if (user != null) {
						conn.addRequestProperty("Authorization", "Basic " + Base64Encoder.encode(user + ":" + password));
					}
				}

				conn.setSSLSocketFactory(factory);
				conn.setHostnameVerifier(verifier);
				conn.setReadTimeout(readTimeout);
				conn.setConnectTimeout(connTimeout);
				conn.setRequestMethod("GET");

				LOGGER.finer("Establishing connection to update server...");
				conn.connect();

				LOGGER.fine("Pinning connection to update server [" + UrlMasker.mask(url) + "].");
				// Pinning runs on the established connection before any response is read, so a
				// failed pin records code 802 and the loop moves on.
				final CheckResult result = checker.checkEstablished(new HttpsSSLPinningConnection(conn));

				if (result.isFailed()) {
					LOGGER.severe("SSL verification failed for update server: " + result.toString());
					if (result.getInnerCause() != null) {
						updateException = new UpdaterException(802, "SSL verification failed for update server: " + result.toString(), result.getInnerCause());
					} else {
						updateException = new UpdaterException(802, "SSL verification failed for update server: " + result.toString());
					}
				} else {
					// An UpdaterException from fetchCatalog is caught below like any other
					// failure, and the next URL is tried.
					return fetchCatalog(conn);
				}
			} catch (final UpdaterException e) {
				updateException = e;
			} catch (final SSLPinningException ex) {
				updateException = new UpdaterException(ex);
			} catch (final KeyManagementException e) {
				// 805 marks setup errors (key management, URL, algorithm); 804 below marks I/O
				// failure while connecting or reading.
				updateException = new UpdaterException(805, "Updater connection failed. Key error.", e);
			} catch (final MalformedURLException e) {
				updateException = new UpdaterException(805, "Updater connection failed. Invalid URL.", e);
			} catch (final NoSuchAlgorithmException e) {
				updateException = new UpdaterException(805, "Updater connection failed. No such algorithm", e);
			} catch (final IOException e) {
				updateException = new UpdaterException(804, "Updater connection failed.", e);
			} finally {
				if (conn != null) {
					LOGGER.finer("Disconnecting update server connection...");
					conn.disconnect();
				}
			}

			LOGGER.severe("Update failed for server [" + UrlMasker.mask(url) + "] at try [" + (i + 1) + "/" + retries + "]: " + updateException.getMessage());
			// The modulo makes retries above the URL count start again at the first URL.
			url = urls[(i + 1) % urls.length];
		}

		if (updateException == null) {
			throw new UpdaterException(801, "General error trying to access update server.");
		}

		throw updateException;
	}

	/**
	 * Accepts only HTTP 200; other codes give 803 and read errors 804. A 200 body is parsed as a
	 * SignedCatalog with the public key, and a catalog that no longer accepts this server fails
	 * with 806 instead of being returned.
	 */
	private SignedCatalog fetchCatalog(final HttpsURLConnection conn) throws SSLPinningException {
		final SignedCatalog newCatalog;
		try {
			final int res = conn.getResponseCode();
			LOGGER.finer("HTTP response to update server: " + res);
			if (res == HttpURLConnection.HTTP_OK) {
				final String response = StreamUtil.readString(conn.getInputStream(), null);

				newCatalog = SignedCatalog.parse(response, publicKey);

				if (!isSiteValid(newCatalog, conn)) {
					conn.disconnect();
					throw new UpdaterException(806, "Update server becomes invalid in this catalog.");
				}
			} else {
				throw new UpdaterException(803, "Obtained return code [" + res + "] accessing update service.");
			}
		} catch (final IOException ex) {
			throw new UpdaterException(804, "Error accessing the update server: " + ex.getMessage(), ex);
		}

		conn.disconnect();

		return newCatalog;
	}


	/**
	 * Finds the catalog's site entry for the URL this connection used and runs a SiteVerifier over
	 * the live connection. A missing entry, a non-success result or a verifier exception each log
	 * and give false.
	 */
	private static boolean isSiteValid(final SignedCatalog signedCatalog, final HttpsURLConnection conn) throws SSLPinningException {
		final CatalogSite newSite = signedCatalog.getSite(conn.getURL());
		if (newSite == null) {
			LOGGER.severe("The new catalog doesn't contain a valid site for the current update server.");
			return false;
		}
		try {
			final SiteVerifier siVerifier = new SiteVerifier(newSite);
			final CheckResult result = siVerifier.check(new HttpsSSLPinningConnection(conn));
			if (!result.isSuccess()) {
				final String resultMsg = String.valueOf(result);
				LOGGER.severe("The update server site config doesn't allow access to the service. Error: " + resultMsg);
				return false;
			} else {
				return true;
			}
		} catch (final SSLPinningException ex) {
			LOGGER.severe("Error checking validity for the current update server in the new catalog: " + ex.getMessage());
			return false;
		}
	}

}
