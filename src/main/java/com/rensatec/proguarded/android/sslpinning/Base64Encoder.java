/*
 * Base64-encodes the UTF-8 bytes of a string as a single line, with no line breaks.
 */
package com.rensatec.proguarded.android.sslpinning;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Base64Encoder {
	private Base64Encoder() {
	}

	public static String encode(final String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
