/*
 * An OathParamEntry built from a given entry and extended with a VTRC status, so one object
 * carries a parameter name, its value and a status.
 */
package com.zenbetra.vinaccess.vintoken.sdk.result;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.OathParamEntry;
import com.zenbetra.vinaccess.vintoken.sdk.engine.otp.oath.OATHParamEnum;

public class VTParam extends OathParamEntry implements VTReturnCode {

	private final VTRC rc;

	public VTParam(VTRC rc, OathParamEntry entry) {
		super(entry);
		this.rc = rc;
	}

	@Override
	public int getExtRc() {
		return rc.getExtRc();
	}

	/**
	 * getParamName and getParamValue only rename the inherited getOathParam and getValue
	 * accessors.
	 */
	public OATHParamEnum getParamName() {
		return super.getOathParam();
	}

	public String getParamValue() {
		return super.getValue();
	}

	@Override
	public int getRc() {
		return rc.getRc();
	}

	@Override
	public String getRcDesc() {
		return rc.getRcDesc();
	}

	@Override
	public boolean isOk() {
		return rc.isOk();
	}

}
