package com.rensatec.proguarded.android.sslpinning;

/**
 * Hides the user info and query of a URL before it is logged.
 */
public final class UrlMasker {
	private UrlMasker() {
	}

	public static String mask(final String url) {
		if (url == null) {
			return null;
		}
		return url.replaceFirst("//[^/@]*@", "//***@").replaceFirst("\\?.*$", "?***");
	}
}
