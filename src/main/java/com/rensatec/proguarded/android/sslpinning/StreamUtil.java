package com.rensatec.proguarded.android.sslpinning;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {
	private StreamUtil() {
	}

	/**
	 * Reads the stream to its end and closes it; a null charset reads UTF-8.
	 */
	public static String readString(final InputStream in, final String charset) throws IOException {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString(charset != null ? charset : "UTF-8");
		} finally {
			in.close();
		}
	}
}
