package com.rensatec.proguarded.android.sslpinning;

import java.util.List;

/**
 * A host of the catalogue with the pins of its public keys.
 */
public class CatalogSite {
	private final String host;
	private final List<String> pins;

	CatalogSite(final String host, final List<String> pins) {
		this.host = host;
		this.pins = pins;
	}

	String getHost() {
		return host;
	}

	List<String> getPins() {
		return pins;
	}
}
