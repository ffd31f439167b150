/*
 * An ArrayList of TokenPub that also carries a VTRC status; the status getters forward to that
 * VTRC, which must be non-null.
 */
package com.zenbetra.vinaccess.vintoken.sdk.result;

import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;

import java.util.ArrayList;

public class VTArray extends ArrayList<TokenPub> implements VTReturnCode {

	private static final long serialVersionUID = 367242726266471185L;
	private VTRC rc;

	public VTArray(VTRC rc, ArrayList<TokenPub> array) {
		this.rc = rc;
		// A null array leaves the list empty.
		if (array != null)
			super.addAll(array);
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
