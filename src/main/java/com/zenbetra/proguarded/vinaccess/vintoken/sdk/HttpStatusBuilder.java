/*
 * Fluent builder for HttpStatus. Each with method stores one value and returns the same builder
 * for chaining. build copies the current values into a new HttpStatus, so the builder can be
 * reused.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public class HttpStatusBuilder {
	private String reasonPhrase = null;
	private String serverName = null;
	/**
	 * -1 marks a status code or retry count that was never set.
	 */
	private int statusCode = -1;
	private int retryCount = -1;

	public HttpStatus build() {
		return new HttpStatus(this.reasonPhrase, this.serverName,
				this.statusCode, this.retryCount);
	}

	public HttpStatusBuilder withStatusCode(int statusCode) {
		this.statusCode = statusCode;
		return this;
	}

	public HttpStatusBuilder withReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
		return this;
	}

	public HttpStatusBuilder withRetryCount(int retry) {
		this.retryCount = retry;
		return this;
	}

	public HttpStatusBuilder withServerName(String serverName) {
		this.serverName = serverName;
		return this;
	}
}
