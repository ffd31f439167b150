/*
 * Parses the update server's pin catalogue only after its signature checks out against the given
 * public key, then keeps the sites in catalogue order for lookup by URL host. Failures are thrown
 * as SSLPinningException: 901 for malformed JSON or Base64, 902 for a signature that does not
 * match, and 903 when the check itself cannot run. Hosts are lower-cased both when parsed and when
 * looked up, so matching ignores case.
 */
package com.rensatec.proguarded.android.sslpinning;

import android.util.Base64;

import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The pin catalogue as the update server sends it:
 * {"catalog": "<catalogue JSON text>", "signature": "<Base64 signature of that text>"}, where the
 * catalogue is {"sites": [{"host": "...", "pins": ["sha256/..."]}]}. The signature is SHA-256 with
 * the algorithm of the public key (RSA or ECDSA).
 */
public class SignedCatalog {
	/**
	 * getSite returns the first site whose host matches, so a later entry with the same host is
	 * never returned.
	 */
	private final List<CatalogSite> sites;

	private SignedCatalog(final List<CatalogSite> sites) {
		this.sites = sites;
	}

	public static SignedCatalog parse(final String text, final PublicKey publicKey) throws SSLPinningException {
		try {
			final JSONObject signed = new JSONObject(text);
			final String catalog = signed.getString("catalog");
			// The signature covers the exact catalogue string as sent. It is checked before that
			// string is parsed, so no site is read from a catalogue that fails the check.
			if (!isSigned(catalog, Base64.decode(signed.getString("signature"), Base64.DEFAULT), publicKey)) {
				throw new SSLPinningException(902, "Catalog signature is not valid");
			}
			final JSONArray jsonSites = new JSONObject(catalog).getJSONArray("sites");
			final List<CatalogSite> sites = new ArrayList<CatalogSite>();
			for (int i = 0; i < jsonSites.length(); i++) {
				final JSONObject site = jsonSites.getJSONObject(i);
				final JSONArray jsonPins = site.getJSONArray("pins");
				final List<String> pins = new ArrayList<String>();
				for (int j = 0; j < jsonPins.length(); j++) {
					pins.add(jsonPins.getString(j));
				}
				sites.add(new CatalogSite(site.getString("host").toLowerCase(Locale.US), pins));
			}
			return new SignedCatalog(sites);
		} catch (final JSONException | IllegalArgumentException e) {
			// Android's Base64.decode throws IllegalArgumentException on bad input, so a badly
			// encoded signature also counts as a malformed catalogue.
			throw new SSLPinningException(901, "Malformed catalog: " + e.getMessage(), e);
		}
	}

	private static boolean isSigned(final String catalog, final byte[] signature, final PublicKey publicKey) throws SSLPinningException {
		// Java names EC keys "EC" but the signature algorithm "ECDSA". An EC key therefore gives
		// "SHA256withECDSA", and an RSA key gives "SHA256withRSA".
		final String algorithm = "EC".equals(publicKey.getAlgorithm()) ? "ECDSA" : publicKey.getAlgorithm();
		try {
			final Signature verifier = Signature.getInstance("SHA256with" + algorithm);
			verifier.initVerify(publicKey);
			verifier.update(catalog.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(signature);
		} catch (final java.security.SignatureException e) {
			return false;
		} catch (final GeneralSecurityException e) {
			throw new SSLPinningException(903, "Cannot check the catalog signature: " + e.getMessage(), e);
		}
	}

	public CatalogSite getSite(final URL url) {
		final String host = url.getHost().toLowerCase(Locale.US);
		for (final CatalogSite site : sites) {
			if (site.getHost().equals(host)) {
				return site;
			}
		}
		// Returns null when no site has the host, so callers must handle that case.
		return null;
	}
}
