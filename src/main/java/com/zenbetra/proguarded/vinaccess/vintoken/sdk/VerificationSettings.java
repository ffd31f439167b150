/*
 * Holds three switches for certificate checks (hostname, chain and validity dates), set either
 * from a bit mask or from a boolean array. The mask constructor clamps its value to 0–7 and lets
 * CodecUtils expand it into three booleans, which setFlags stores in order. describe renders the
 * state as text.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public class VerificationSettings  {

	public static final int FLAGS_NONE = 0;
	/**
	 * Both constants are compile-time values, so this evaluates to 3 even though they are declared
	 * below it.
	 */
	public static final int FLAGS_HOSTNAME_AND_CHAIN = VerificationSettings.FLAG_CHAIN | VerificationSettings.FLAG_HOSTNAME;
	public static final int FLAG_HOSTNAME = 1; 
	public static final int FLAG_CHAIN = 2;
	/**
	 * 7 sets all three bits, including the validity bit, which has no named constant of its own.
	 */
	public static final int FLAGS_ALL = 7;
	
	private static final int MAX_FLAGS = 7;
	private static final int MIN_FLAGS = 0;
		
	private static final String ENABLED_TEXT = "enabled";
	private static final String DISABLED_TEXT = "disabled";

	private boolean hostnameVerification;
	private boolean chainVerification;
	private boolean validityVerification;
	

	/**
	 * Any mask outside 0–7 falls back to 7, which enables every check.
	 */
	public VerificationSettings(int flags) {
		if (flags < MIN_FLAGS || flags > MAX_FLAGS) {
			flags =  MAX_FLAGS;
		}
		setFlags(CodecUtils.bitsToBooleans(flags, 3));
	}

	/**
	 * The array must have at least three elements, read as hostname, chain and validity in that
	 * order.
	 */
	public VerificationSettings(boolean []values) {
		setFlags(values);
	}

	private void setFlags(boolean [] values) {
		this.hostnameVerification = values[0]; 
		this.chainVerification = values[1];
		this.validityVerification = values[2];
	}
	
	/**
	 * %n inserts the platform line separator between the three lines.
	 */
	public String describe() {
		StringBuilder description = new StringBuilder();
		description.append(String.format("Verification of hostname %s",hostnameVerification ? ENABLED_TEXT : DISABLED_TEXT));
		description.append(String.format("%nVerification of Certificates chain %s",chainVerification ? ENABLED_TEXT : DISABLED_TEXT));
		description.append(String.format("%nVerification of Certificates validity dates %s",validityVerification ? ENABLED_TEXT : DISABLED_TEXT));
		return description.toString();
	}

	public boolean isHostnameVerified() {
		return hostnameVerification;
	}
	
	public boolean isChainVerified() {
		return chainVerification;
	}
	
	public boolean isValidityVerified() {
		return validityVerification;
	}

	
}
