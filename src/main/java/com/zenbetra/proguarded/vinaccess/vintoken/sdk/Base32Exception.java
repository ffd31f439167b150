package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

/**
 * Thrown when a text is not valid RFC 4648 Base32.
 */
public class Base32Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public Base32Exception(String message) {
		super(message);
	}
}
