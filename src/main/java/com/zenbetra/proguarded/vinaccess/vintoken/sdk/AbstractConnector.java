/*
 * Posts a JSON body to the URL from the UrlBuilder held in urlBuilder and wraps the reply as an
 * HttpResponse. sendRequest applies the initRequest defaults and then the per-call headers, writes
 * the body, reads the status, body and reply headers, and disconnects in finally. SSL setup errors
 * become NetworkTimeoutException 3121 and I/O errors become 3122.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends a JSON body to the URL held in urlBuilder (HTTP or HTTPS, the latter set up by the
 * certificate chain) and reads the reply.
 */
public abstract class AbstractConnector {

	/**
	 * Milliseconds, used for both the connect and the read timeout: 90 seconds each.
	 */
	private static final int TIMEOUT = 90000;

	protected Object urlBuilder;

	protected Map<String, String> requestHeaders;

	protected void initRequest() {
		requestHeaders = new HashMap<String, String>();
		requestHeaders.put("Content-Type", "application/json; charset=UTF-8");
		requestHeaders.put("Accept", "application/json");
	}

	protected HttpResponse sendRequest(String jsonBody, Map<String, String> headers, CertificateChain cc,
			HttpMethod method) throws NetworkTimeoutException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(((UrlBuilder) urlBuilder).build()).openConnection();
			if (connection instanceof HttpsURLConnection && cc != null) {
				cc.configureSsl((HttpsURLConnection) connection);
			}
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method.name());
			connection.setDoOutput(true);
			// Defaults go first, so a same-named per-call header replaces them; without a prior
			// initRequest there are no defaults.
			if (requestHeaders != null) {
				for (Map.Entry<String, String> h : requestHeaders.entrySet()) {
					connection.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					connection.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			OutputStream out = connection.getOutputStream();
			out.write(jsonBody.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			// A status of 400 or above carries its body on the error stream, which can be null,
			// and in that case the body stays null.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String body = in == null ? null : read(in);
			Map<String, String> replyHeaders = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
				// The null key holds the status line; a repeated header keeps only its first
				// value.
				if (h.getKey() != null && !h.getValue().isEmpty()) {
					replyHeaders.put(h.getKey(), h.getValue().get(0));
				}
			}
			return new HttpResponse(new HttpResponse.Status(code, connection.getResponseMessage()), replyHeaders,
					body);
		} catch (SslContextException e) {
			throw new NetworkTimeoutException(3121, e.getMessage(), e);
		} catch (IOException e) {
			throw new NetworkTimeoutException(3122, e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Bytes are gathered first and decoded as UTF-8 once, so a multi-byte character split
		// across 4096-byte chunks still decodes correctly.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
