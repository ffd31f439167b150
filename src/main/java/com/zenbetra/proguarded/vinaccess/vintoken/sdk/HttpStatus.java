/*
 * Mutable holder for the outcome of one HTTP exchange: reason phrase, server name, status code and
 * retry count. The constructor sets all four, and each can be replaced later through its setter.
 * When built by HttpStatusBuilder, unset values stay null or -1.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public class HttpStatus {
	private String reasonPhrase;
	private String serverName;
	private int statusCode;
	private int retryCount;

	public HttpStatus(String reasonPhrase, String serverName, int statusCode,
			int retryCount) {
		this.reasonPhrase = reasonPhrase;
		this.serverName = serverName;
		this.statusCode = statusCode;
		this.retryCount = retryCount;
	}

	public String getReasonPhrase() {
		return this.reasonPhrase;
	}

	public void setStatusCode(int status) {
		this.statusCode = status;
	}

	public void setReasonPhrase(String reason) {
		this.reasonPhrase = reason;
	}

	public String getServerName() {
		return this.serverName;
	}

	public void setServerName(String servername) {
		this.serverName = servername;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getStatusCode() {
		return this.statusCode;
	}

	public int getRetryCount() {
		return this.retryCount;
	}
}
