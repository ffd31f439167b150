/*
 * Lifecycle states of a stored token, with UNK used for any status text that matches none of the
 * others.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public enum TokenStatus {
	ACTIVE, 
	INACTIVE, 
	REVOKED, 
	SYNCFAILED, 
	UNK;

	public static TokenStatus fromName(String name) {
		return TokenStatus.valueOf(TokenStatus.class, name);
	}

	public static TokenStatus[] getAll() {
		return TokenStatus.values().clone();
	}

	/**
	 * Trims and ignores case, so " revoked " gives REVOKED and "paused" gives UNK. fromName
	 * instead needs the exact constant name.
	 */
	public static TokenStatus parseStatus(String status) {
		if (status.trim().equalsIgnoreCase(ACTIVE.name())) {
			return ACTIVE;
		} else if (status.trim().equalsIgnoreCase(INACTIVE.name())) {
			return INACTIVE;
		} else if (status.trim().equalsIgnoreCase(REVOKED.name())) {
			return REVOKED;
		} else if (status.trim().equalsIgnoreCase(SYNCFAILED.name())) {
			return SYNCFAILED;
		}
		return UNK;
	}
}
