package com.zenbetra.vinaccess.vintoken.sdk.engine.otp.oath;

/**
 * Defines the different OATH parameters that an
 * OTP generator engine could use.
 *
 */
public enum OATHParamEnum {

	/**
	 * <b>OCRA</b> suite.
	 */
	OCRA_SUITE,
	/**
	 * Could be specified when generating a <b>TOTP</b> token to set the OTP
	 * length.
	 */
	TOTP_LENGTH,
	/**
	 * Could be specified when generating a <b>TOTP</b> token to set custom Time
	 * Step.
	 */
	TOTP_TIME_STEP,
	/**
	 * Could be specified when generating a <b>TOTP</b> token to set custom
	 * initial time (epoch).
	 */
	TOTP_INITIAL_TIME,
	/**
	 * Could be specified when generating a <b>TOTP</b> token to set custom
	 * algorithm.
	 */
	TOTP_ALGORITHM;
}
