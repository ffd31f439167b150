/*
 * Signals a failure while setting up an SDK component, carrying the same result code and optional
 * extended code as its parent; each constructor forwards to the matching parent constructor
 * unchanged.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

public class InitializationException extends VinTokenException {

	private static final long serialVersionUID = 2384079928901420460L;

	public InitializationException(int rc) {
		super(rc);
	}

	public InitializationException(int rc, int extRc, String message) {
		super(rc, extRc, message);
	}

	public InitializationException(int rc, int extRc, String message,
		Throwable cause) {
		super(rc, extRc, message, cause);
	}

	public InitializationException(int rc, String message) {
		super(rc, message);
	}

	public InitializationException(int rc, String message, Throwable cause) {
		super(rc, message, cause);
	}

	public InitializationException(int rc, Throwable cause) {
		super(rc, cause);
	}

	/**
	 * Re-wraps any VinTokenException as an initialization failure, keeping its codes, message and
	 * cause.
	 */
	public InitializationException(VinTokenException e) {
		super(e);
	}

	/**
	 * Only delegates, so the code returned is the one set at construction.
	 */
	@Override
	public int getRc() {
		return super.getRc();
	}
}
