/*
 * Pairs a VTRC status with a RemainingTimeCalculator, exposing the status getters alongside a
 * remaining-time query.
 */
package com.zenbetra.vinaccess.vintoken.sdk.result;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.RemainingTimeCalculator;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

public class VTUtils implements VTReturnCode {

	private VTRC rc;
	private RemainingTimeCalculator timeCalculator;

	public VTUtils(VTRC rc, RemainingTimeCalculator timeCalculator) {
		super();
		this.rc = rc;
		this.timeCalculator = timeCalculator;
	}

	@Override
	public int getExtRc() {
		return rc.getExtRc();
	}

	@Override
	public int getRc() {
		return rc.getRc();
	}

	@Override
	public String getRcDesc() {
		return rc.getRcDesc();
	}

	/**
	 * Delegates each call to the calculator with the same serial and type; nothing is cached here,
	 * and the calculator must be non-null.
	 */
	public Integer getRemainingTime(String serial, TokenType type) {
		return timeCalculator.getRemainingTime(serial, type);
	}

	@Override
	public boolean isOk() {
		return rc.isOk();
	}

}
