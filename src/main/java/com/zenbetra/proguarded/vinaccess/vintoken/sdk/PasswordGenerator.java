package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.lang.reflect.Array;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Builds random passwords from a policy using SecureRandom; lower-case letters are always allowed.
 */
public class PasswordGenerator {
	
	private static final String UPPER_CASE_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String LOWER_CASE_LETTERS = "abcdefghijklmnopqrstuvwxyz";
	private static final String DIGITS = "1234567890";
	private static final String SYMBOLS = "!\"#$%&'()*+,-./:;<=>?@\\]^_`{|}~";
	
	private PasswordPolicy policy;
	private Random random;
	
	public PasswordGenerator() {
		policy = new PasswordPolicyBuilder().build();
		random = new SecureRandom();
	}

	public PasswordGenerator(PasswordPolicy policy) {
		this.policy = policy;
		this.random = new SecureRandom();
	}

	/**
	 * With requireEachSet, one slot per enabled set is filled first, so length must be at least
	 * the number of enabled sets. Example: the defaults use four sets in 16 chars, leaving 12
	 * slots for the pool.
	 */
	public PinEntity generate() {
		char[] password = new char[policy.getLength()];
		String allowedChars = LOWER_CASE_LETTERS; // always include lower cases
		if (policy.isRequireEachSet()) {
			// fill random slot with random char of LOWER case letter set
			RandomChars.fillRandomEmptySlot(this.random, password, LOWER_CASE_LETTERS);
		}
		if (policy.isUppercase()) {
			allowedChars = allowedChars.concat(UPPER_CASE_LETTERS);
			if (policy.isRequireEachSet()) {
				// fill random slot with random char of UPPER case letter set
				RandomChars.fillRandomEmptySlot(this.random, password, UPPER_CASE_LETTERS);
			}
		}
		if (policy.isDigits()) {
			allowedChars = allowedChars.concat(DIGITS);
			if (policy.isRequireEachSet()) {
				// fill random slot with random char of DIGITS set
				RandomChars.fillRandomEmptySlot(this.random, password, DIGITS);
			}
		}
		if (policy.isSymbols()) {
			allowedChars = allowedChars.concat(SYMBOLS);
			if (policy.isRequireEachSet()) {
				// fill random slot with random char of SYMBOLS set
				RandomChars.fillRandomEmptySlot(this.random, password, SYMBOLS);
			}
		}
		// The pool is shuffled after all sets are joined; the loop below then fills every slot
		// still empty.
		allowedChars = StringUtils2.shuffleChars(allowedChars);
		int slot = -1;
		// The loop ends only when randomEmptyIndex returns -1, meaning no empty slot remains.
		while ((slot = RandomChars.randomEmptyIndex(random, password)) != -1) {
			char randomChar = RandomChars.randomChar(random, allowedChars.toCharArray());
			Array.setChar(password, slot, randomChar);
		}
		return new PinEntity(new String(password));
	}
	
}
