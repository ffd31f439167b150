package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * Text report of the SDK state for the application.
 */
public class AppReport {

	private final String text;

	public AppReport(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
