/*
 * Splits distinguished name text into attribute/value pairs, kept in a table keyed by attribute
 * name. parse must run after the text is set; before that, getValueOf and getCommonName return
 * null.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.text.ParseException;
import java.util.Hashtable;

public class DistinguishedName {

	private static final String EQUALS_SIGN = "=";
	/**
	 * Splits on commas not preceded by a backslash, so "CN=a\,b,O=x" yields "CN=a\,b" and "O=x";
	 * the backslash stays in the value.
	 */
	private static final String COMMA_SEPARATOR_REGEX = "((?<!\\\\),)";

	Hashtable<String, RelativeDistinguishedName> rdns;
	String dn;

	public DistinguishedName() {
		this.rdns = new Hashtable<String, RelativeDistinguishedName>();
	}

	public DistinguishedName(String dn) {
		this();
		this.dn = dn;
	}

	public Hashtable<String, RelativeDistinguishedName> getRdns() {
		return rdns;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public void setRdns(Hashtable<String, RelativeDistinguishedName> rdns) {
		this.rdns = rdns;
	}

	public String getDn() {
		return dn;
	}

	public String getValueOf(String relativeName) {
		RelativeDistinguishedName rdn = this.rdns.get(relativeName);
		return rdn != null ? rdn.getValue() : null;
	}

	public void parse() throws ParseException {
		if (this.dn == null || this.dn.isEmpty()) {
			// The offset is 0 here; below it is the index of the bad part rather than a character
			// position.
			throw new ParseException("Null or invalid Distinguished Name", 0);
		}

		String[] parsed = this.dn.split(COMMA_SEPARATOR_REGEX);
		String rdn, attribute, value;
		int equalPos;
		for (int i = 0; i < parsed.length; i++) {
			rdn = parsed[i];
			// Only the first '=' separates, so later ones stay in the value. Spaces are kept, so "
			// O=x" is stored under " O". A repeated attribute replaces the earlier one, and
			// entries from an earlier parse call are not cleared.
			equalPos = rdn.indexOf(EQUALS_SIGN);
			if (equalPos < 0) {
				throw new ParseException("Invalid Relative Distinguished Name: " + rdn, i);
			}
			attribute = rdn.substring(0, equalPos);
			value = rdn.substring(equalPos + 1, rdn.length());

			RelativeDistinguishedName rdnObj = new RelativeDistinguishedName(attribute, value);
			this.rdns.put(attribute, rdnObj);
		}
	}

	public String getCommonName() {
		return this.getValueOf(RelativeDistinguishedName.COMMON_NAME);
	}
}
