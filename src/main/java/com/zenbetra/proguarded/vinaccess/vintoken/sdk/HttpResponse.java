package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Map;

/**
 * Reply of an RX connection: status line, headers and body.
 */
public class HttpResponse {

	/**
	 * Status line: getServerName() is the numeric HTTP status the parsers compare with 200,
	 * getStatusCode() the reason phrase.
	 */
	public static class Status {

		private final int code;

		private final String reason;

		public Status(int code, String reason) {
			this.code = code;
			this.reason = reason;
		}

		public int getServerName() {
			return code;
		}

		public String getStatusCode() {
			return reason;
		}

		@Override
		public String toString() {
			return code + " " + reason;
		}
	}

	private final Status status;

	private final Map<String, String> headers;

	private final String body;

	public HttpResponse(Status status, Map<String, String> headers, String body) {
		this.status = status;
		this.headers = headers;
		this.body = body;
	}

	public Status getStatus() {
		return status;
	}

	public boolean hasBody() {
		return body != null && body.length() > 0;
	}

	public String getBody() {
		return body;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
