/*
 * Tells whether a string is written as a literal IPv4 or IPv6 address, using regular expressions
 * only; nothing is resolved.
 */
package com.rensatec.proguarded.android.sslpinning;

import java.util.regex.Pattern;

public final class IpAddressUtil {
	private static final Pattern IPV4 = Pattern.compile(
			"^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");
	private static final Pattern IPV6_STD = Pattern.compile("^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$");
	private static final Pattern IPV6_COMPRESSED = Pattern.compile(
			"^((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)$");

	private IpAddressUtil() {
	}

	public static boolean isIPv4Address(final String input) {
		return IPV4.matcher(input).matches();
	}

	/**
	 * Full or "::"-compressed form; a compressed address holds at most 7 groups.
	 */
	public static boolean isIPv6Address(final String input) {
		if (IPV6_STD.matcher(input).matches()) {
			return true;
		}
		int colons = 0;
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) == ':') {
				colons++;
			}
		}
		// A full address has already returned true. The compressed pattern alone allows any number
		// of groups around "::", so the colon count caps it: "1::2" passes, while a string with
		// eight colons fails.
		return colons <= 7 && IPV6_COMPRESSED.matcher(input).matches();
	}
}
