/*
 * Base checked exception that carries a numeric result code (rc) and an extended code (extRc)
 * beside the usual message and cause; both codes stay NO_ERROR (0) when a constructor does not set
 * them.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

public class VinTokenException extends Exception {

	private static final long serialVersionUID = -2981109729897170739L;

	public static final int NO_ERROR = 0;

	private int rc = NO_ERROR;

	private int extRc = NO_ERROR;

	public VinTokenException(int rc) {
		super();
		this.rc = rc;
	}

	public VinTokenException(int rc, int extRc, String message) {
		super(message);
		this.rc = rc;
		this.extRc = extRc;
	}

	public VinTokenException(int rc, int extRc, String message, Throwable cause) {
		super(message, cause);
		this.rc = rc;
		this.extRc = extRc;
	}

	public VinTokenException(int rc, String message) {
		super(message);
		this.rc = rc;
	}

	public VinTokenException(int rc, String message, Throwable cause) {
		super(message, cause);
		this.rc = rc;
	}

	public VinTokenException(int rc, Throwable cause) {
		super(cause);
		this.rc = rc;
	}

	/**
	 * Copies the other exception's rc, extRc, localized message and cause, but this instance
	 * records its own stack trace from where it is built.
	 */
	public VinTokenException(VinTokenException e) {
		this(e.rc, e.extRc, e.getLocalizedMessage(), e.getCause());
	}

	public int getExtRc() {
		return this.extRc;
	}

	public int getRc() {
		return this.rc;
	}
}
