/*
 * Pairs a one-time password string with a VTRC status; the status getters forward to that VTRC.
 */
package com.zenbetra.vinaccess.vintoken.sdk.result;

public class VTOtp implements VTReturnCode {

	private VTRC rc;
	private String otp;

	public VTOtp(VTRC rc, String otp) {
		this.rc = rc;
		this.otp = otp;
	}

	public int getExtRc() {
		return rc.getExtRc();
	}

	public String getOtp() {
		return otp;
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
