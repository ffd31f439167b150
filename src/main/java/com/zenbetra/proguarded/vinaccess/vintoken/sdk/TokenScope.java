/*
 * Two token scopes, looked up by their exact constant name or listed as an array copy.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public enum TokenScope {
	PRIVATE,
	SHARED;

	public static TokenScope fromName(String name) {		return Enum.valueOf(TokenScope.class, name);	}

	public static TokenScope[] getValues() {
		return TokenScope.values().clone();
	}

}
