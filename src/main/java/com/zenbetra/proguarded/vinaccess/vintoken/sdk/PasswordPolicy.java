/*
 * Mutable settings read by the password generator: the length, whether uppercase letters, digits
 * and symbols are allowed, and whether each enabled set must appear at least once. Each field
 * starts at its default (16 and all true). The constructor is protected, so instances are made
 * inside the package, as the builder does.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public class PasswordPolicy {
	
	private static final int DEFAULT_LENGTH = 16;
	private static final boolean DEFAULT_SYMBOLS = true;
	private static final boolean DEFAULT_DIGITS = true;
	private static final boolean DEFAULT_UPPERCASE = true;
	private static final boolean DEFAULT_REQUIRE_EACH_SET = true;
	
	private int length = DEFAULT_LENGTH;
	private boolean symbols = DEFAULT_SYMBOLS;
	private boolean digits = DEFAULT_DIGITS;
	private boolean uppercase = DEFAULT_UPPERCASE;
	private boolean requireEachSet = DEFAULT_REQUIRE_EACH_SET;
	
	protected PasswordPolicy() {
		// NoP
	}
	
	public int getLength() {
		return length;
	}
	
	/**
	 * No range check is done here; the generator uses this value directly as the size of the
	 * password array.
	 */
	public void setLength(int length) {
		this.length = length;
	}
	
	public void setRequireEachSet(boolean requireEachSet) {
		this.requireEachSet = requireEachSet;
	}
	
	public void setSymbols(boolean symbols) {
		this.symbols = symbols;
	}
	
	public boolean isSymbols() {
		return symbols;
	}
	
	public void setDigits(boolean digits) {
		this.digits = digits;
	}
	
	public boolean isDigits() {
		return digits;
	}
	
	public void setUppercase(boolean uppercase) {
		this.uppercase = uppercase;
	}
	
	public boolean isUppercase() {
		return uppercase;
	}
	
	public boolean isRequireEachSet() {
		return requireEachSet;
	}
	
}
