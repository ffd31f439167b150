/*
 * Common status contract: main and extended codes, a description, and an OK check.
 */
package com.zenbetra.vinaccess.vintoken.sdk.result;

public abstract interface VTReturnCode {

	public abstract int getExtRc();

	public abstract int getRc();

	public abstract String getRcDesc();

	public abstract boolean isOk();

}
