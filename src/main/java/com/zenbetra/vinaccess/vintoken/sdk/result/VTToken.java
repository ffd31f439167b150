/*
 * A TokenPub carrying a VTRC status: the constructor copies the public token fields, and the
 * status getters forward to the stored VTRC.
 */
package com.zenbetra.vinaccess.vintoken.sdk.result;

import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;

public class VTToken extends TokenPub implements VTReturnCode {

	private VTRC rc;

	public VTToken(VTRC rc, TokenPub token) {
		super(token);
		this.rc = rc;
	}

	public int getExtRc() {
		return rc.getExtRc();
	}

	public int getRc() {
		return rc.getRc();
	}

	public String getRcDesc() {
		return rc.getRcDesc();
	}

	public boolean isOk() {
		return rc.isOk();
	}

}
