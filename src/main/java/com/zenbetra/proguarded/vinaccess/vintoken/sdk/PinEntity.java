/*
 * Holds a PIN or password string; clear replaces it with an empty string.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public class PinEntity {

	private String value;
	
	public PinEntity(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	public void clear() {
		value = "";
	}
	
}
