/*
 * Wraps an AppReport with a VTRC status; getReport reads the text from the wrapped AppReport on
 * each call, so the report must be non-null before calling it.
 */
package com.zenbetra.vinaccess.vintoken.sdk.result;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.AppReport;

public class VTReport implements VTReturnCode {
	
	private VTRC rc;
	private AppReport report;

	public VTReport(VTRC rc, AppReport rep) {
		this.rc = rc;
		this.report = rep;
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
	
	public String getReport() {
		return report.getText();
	}

	public boolean isOk() {
		return rc.isOk();
	}

}
