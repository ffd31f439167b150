/*
 * Wraps a Properties object. The int reader falls back to the default when the key is missing or
 * its trimmed value is not a whole number.
 */
package com.rensatec.proguarded.android.sslpinning;

import java.util.Properties;

/**
 * The pinning settings, read by key (com.rensatec.sl.ar.sslpinning.update.*).
 */
public class PinningConfig {
	private final Properties properties;

	public PinningConfig(final Properties properties) {
		this.properties = properties;
	}

	public String getProperty(final String key) {
		return properties.getProperty(key);
	}

	public int getIntProperty(final String key, final int defaultValue) {
		final String value = properties.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			// For example, " 42 " gives 42, while "4x" gives the default.
			return Integer.parseInt(value.trim());
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}
}
