/*
 * Fluent builder that wraps one PasswordPolicy created with defaults; each with-method sets one
 * field and returns the builder so calls can be chained.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public class PasswordPolicyBuilder {
	
	private PasswordPolicy policy;
	
	public PasswordPolicyBuilder() {
		this.policy = new PasswordPolicy();
	}
	
	/**
	 * Returns the same instance every time, not a copy, so later with-calls on this builder also
	 * change a policy already built.
	 */
	public PasswordPolicy build() {
		return policy;
	}
	
	public PasswordPolicyBuilder withLength(int length) {
		policy.setLength(length);
		return this;
	}
	
	public PasswordPolicyBuilder withSymbols(boolean requireSymbols) {
		policy.setSymbols(requireSymbols);
		return this;
	}

	public PasswordPolicyBuilder withDigits(boolean requireDigits) {
		policy.setDigits(requireDigits);
		return this;
	}

	public PasswordPolicyBuilder withUppercase(boolean requireUppercase) {
		policy.setUppercase(requireUppercase);
		return this;
	}

	public PasswordPolicyBuilder withRequireEachSet(boolean requireEachSet) {
		policy.setRequireEachSet(requireEachSet);
		return this;
	}
	
}
