/*
 * Decides whether an X.509 certificate matches a host string. matches first tests whether the host
 * parses as an IPv4 or IPv6 literal. If it does, the host is compared with the certificate's
 * normalized subject and IP-type alternative names, either as exact text or as equal parsed IPv6
 * bytes. Otherwise it is compared with the subject and DNS-type alternative names label by label,
 * with '*' wildcards allowed inside a label. The static parsers accept shorthand IPv4 forms and
 * IPv6 with '::', embedded IPv4 and a scope suffix, and they reduce IPv4-mapped IPv6 addresses to
 * four bytes.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class CertificateHostMatcher {

	/**
	 * Compared as given for IP matching; lowercased per comparison for DNS matching.
	 */
	private String host;

	public CertificateHostMatcher(String host) {
		this.host = host;
	}

	/**
	 * Any text parseIpv4 accepts counts, so short forms such as "10" or "10.1" are treated as IP
	 * literals and never go through DNS matching.
	 */
	private boolean isIpLiteral() {
		return isIpv4Literal() || isIpv6Literal();
	}

	/**
	 * Both sides are split on dots and need the same label count, so "*.example.com" matches
	 * "a.example.com" but not "example.com" or "a.b.example.com". StringTokenizer drops empty
	 * labels, so "a..b" counts as two.
	 */
	private boolean matchesHostname(String hostname) {
		String host = this.host.toLowerCase();
		hostname = hostname.toLowerCase();

		StringTokenizer hostTokens = new StringTokenizer(host, DOT_SEPARATOR);
		StringTokenizer patternTokens = new StringTokenizer(hostname, DOT_SEPARATOR);
		if (hostTokens.countTokens() != patternTokens.countTokens()) {
			return false;
		}

		while (hostTokens.hasMoreTokens()) {
			String hostPart = hostTokens.nextToken();
			String patternPart = patternTokens.nextToken();
			if (!matchesPattern(hostPart, patternPart)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the first literal piece must sit at the start of the label; each later piece is found
	 * by its first occurrence after the previous one, and the last must end the label. Trace of
	 * "foobar" against "f*o*r": "f" at 0 leaves "oobar", "o" at 0 leaves "obar", and "obar" ends
	 * with "r", so it is true. A lone "*" matches any label.
	 */
	private static boolean matchesPattern(String host, String pattern) {
		int wildcardPosition = pattern.indexOf(WILDCARD);
		if (wildcardPosition == -1) {
			return host.equals(pattern);
		}

		boolean first = true;
		while (wildcardPosition != -1) {
			String prefix = pattern.substring(0, wildcardPosition);
			pattern = pattern.substring(wildcardPosition + 1);
			int index = host.indexOf(prefix);
			if (index == -1) {
				return false;
			} else if (first && index != 0) {
				return false;
			} else {
				host = host.substring(index + prefix.length());
				wildcardPosition = pattern.indexOf(WILDCARD);
				first = false;
			}
		}

		return host.endsWith(pattern);
	}

	private boolean matchesAnyName(Set<String> certAllNames) {
		if (certAllNames == null || certAllNames.isEmpty()) {
			return false;
		}

		for (String name : certAllNames) {
			if (matchesHostname(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Copies the last four bytes, which hold the IPv4 address in the mapped layout.
	 */
	private static byte[] extractMappedIpv4(byte[] mappedBytes) {
		byte[] result;

		if (isIpv4Mapped(mappedBytes)) {
			// Extract the IPv4 portion from the IPv6 mapped bytes.
			result = new byte[IPV4_BYTE_LENGTH];
			System.arraycopy(mappedBytes, IPV6_BYTE_LENGTH - IPV4_BYTE_LENGTH, result, 0, IPV4_BYTE_LENGTH);
		} else {
			// Not a mapped ipv4.
			result = null;
		}

		return result;
	}

	private boolean isIpv4Literal() {
		return parseIpv4(host) != null;
	}

	/**
	 * The subject is added next to the IP alternative names, so a subject string equal to the host
	 * also counts as a match.
	 */
	private boolean matchesIpAddress(X509Certificate cert) throws ParseException {
		final Set<String> addresses = new HashSet<String>();

		addresses.add(CertificateUtils.getNormalizedSubject(cert));
		addresses.addAll(CertificateUtils.getSubjectAltNames(cert, IP_NAME_TYPE));

		return containsHost(addresses);
	}

	/**
	 * hostBytes is null for a plain IPv4 host, because parseIpv6 needs a full 16 bytes, so such
	 * hosts match only exact text. IPv6 hosts also match differently written equal addresses, e.g.
	 * "::1" against "0:0:0:0:0:0:0:1".
	 */
	private boolean containsHost(Set<String> certAllNames) {
		if (certAllNames != null && !certAllNames.isEmpty()) {
			byte[] hostBytes = parseIpv6(host);

			for (String name : certAllNames) {
				if (host.equals(name)
						|| (hostBytes != null && name != null && Arrays.equals(hostBytes, parseIpv6(name)))) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Checks the first 12 bytes: indexes 0 to 9 must be zero and 10 to 11 must be 0xFF, the
	 * ::ffff:a.b.c.d layout.
	 */
	private static boolean isIpv4Mapped(byte[] bytes) {
		if (bytes.length < IPV6_BYTE_LENGTH) {
			return false;
		}

		boolean match = false;

		for (int i = 0; i < IPV6_BYTE_LENGTH - IPV4_BYTE_LENGTH; i++) {
			match = true;
			if (i == 10 || i == 11) {
				match = bytes[i] == (byte) 0xFF;
			} else {
				match = bytes[i] == 0x00;
			}
			if (!match) {
				break;
			}
		}

		return match;
	}

	/**
	 * Accepts the classic short forms: one part is a full 32-bit value, "a.b" puts b in the low 24
	 * bits, and "a.b.c" puts c in the low 16 bits. Example: "10.258" gives bytes 10, 0, 1, 2.
	 * Non-numeric or empty parts, or any part out of range, give null.
	 */
	private static byte[] parseIpv4(String ipv4) {
		if (ipv4.length() == 0)
			return null;
		byte[] address = new byte[IPV4_BYTE_LENGTH];
		// A limit of -1 keeps trailing empty parts, so "1.2.3." has four parts and fails on the
		// empty one instead of passing as "1.2.3".
		String[] parts = ipv4.split("\\.", -1);
		try {
			switch (parts.length) {
			case 1:
				// a
				long value = Long.parseLong(parts[0]);
				// Long is needed because values up to 0xffffffff overflow int. Example: 16909060
				// is 0x01020304 and becomes 1.2.3.4.
				if (value < 0 || value > 0xffffffffl) {
					return null;
				}
				address[0] = (byte) ((value >> 24) & 0xff);
				address[1] = (byte) ((value & 0xffffff) >> 16 & 0xff);
				address[2] = (byte) ((value & 0xffff) >> 8 & 0xff);
				address[3] = (byte) (value & 0xff);
				break;
			case 2:
				// a.b
				long valueA = Integer.parseInt(parts[0]);
				if (valueA < 0 || valueA > 0xff) {
					return null;
				}
				address[0] = (byte) (valueA & 0xff);
				long valueB = Integer.parseInt(parts[1]);
				if (valueB < 0 || valueB > 0xffffff) {
					return null;
				}
				address[1] = (byte) ((valueB >> 16) & 0xff);
				address[2] = (byte) ((valueB & 0xffff) >> 8 & 0xff);
				address[3] = (byte) (valueB & 0xff);
				break;
			case 3:
				// a.b.c
				long valueSubA = Integer.parseInt(parts[0]);
				if (valueSubA < 0 || valueSubA > 0xff) {
					return null;
				}
				address[0] = (byte) (valueSubA & 0xff);
				long valueSubB = Integer.parseInt(parts[1]);
				if (valueSubB < 0 || valueSubB > 0xff) {
					return null;
				}
				address[1] = (byte) (valueSubB & 0xff);
				long valueSubC = Integer.parseInt(parts[2]);
				if (valueSubC < 0 || valueSubC > 0xffff) {
					return null;
				}
				address[2] = (byte) ((valueSubC >> 8) & 0xff);
				address[3] = (byte) (valueSubC & 0xff);
				break;
			case 4:
				for (int index = 0; index < 4; index++) {
					long byteValue = Integer.parseInt(parts[index]);
					if (byteValue < 0 || byteValue > 0xff) {
						return null;
					}
					address[index] = (byte) (byteValue & 0xff);
				}
				break;
			default:
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}

		return address;
	}

	private boolean isIpv6Literal() {
		return parseIpv6(host) != null;
	}

	/**
	 * The subject is added next to the DNS alternative names, so a subject string can match like
	 * any DNS name.
	 */
	private boolean matchesDnsName(X509Certificate cert) throws ParseException, CertificateParsingException {
		final Set<String> dnsNames = new HashSet<String>();
		dnsNames.add(CertificateUtils.getNormalizedSubject(cert));
		dnsNames.addAll(CertificateUtils.getSubjectAltNames(cert, DNS_NAME_TYPE));

		return matchesAnyName(dnsNames);
	}

	/**
	 * Fills 16 bytes group by group and returns them, or four bytes for an IPv4-mapped address, or
	 * null if the text is not a valid address.
	 */
	private static byte[] parseIpv6(String ipString) {
		if (ipString.length() < 2) {
			return null;
		}

		char[] address = ipString.toCharArray();
		byte[] ipBuilder = new byte[IPV6_BYTE_LENGTH];

		int length = address.length;
		// a scope id after '%' is ignored, but it must not be empty
		int percentPos = ipString.indexOf("%");
		if (percentPos == length - 1) {
			return null;
		}
		if (percentPos != -1) {
			length = percentPos;
		}

		int i;
		// A leading colon is valid only as "::". Starting at index 1 makes the loop see the second
		// colon with no digits before it and record it as the gap.
		if (address[0] == COLON) {
			if (address[1] != COLON) {
				// Invalid address
				return null;
			}
			i = 1;
		} else {
			i = 0;
		}

		int currentValue = 0;
		boolean sawHexDigit = false;
		int byteCount = 0;
		int doubleColon = -1;
		int groupStart = i;

		while (i < length) {
			char ch = address[i++];
			int hexDigit = Character.digit(ch, 16);
			if (hexDigit != -1) {
				currentValue = (currentValue << 4) | hexDigit;
				// More than four hex digits in one group, e.g. "12345", push the value past
				// 0xffff.
				if (currentValue > 0xffff) {
					// Value is out of range
					return null;
				}
				sawHexDigit = true;
				continue;
			}

			if (ch == COLON) {
				// A colon with no digits before it can only be part of "::". doubleColon records
				// the byte offset where the zero gap goes, and a second "::" is rejected.
				if (!sawHexDigit) {
					if (doubleColon != -1) {
						// too many ::
						return null;
					}
					groupStart = i;
					doubleColon = byteCount;
					continue;
				}
				if (i == length) {
					// String ends with single :
					return null;
				}
				// A full 16 bytes leave no room for another group.
				if (byteCount + 2 > IPV6_BYTE_LENGTH) {
					// too many values
					return null;
				}
				ipBuilder[byteCount++] = (byte) ((currentValue >> 8) & 0xff);
				ipBuilder[byteCount++] = (byte) (currentValue & 0xff);
				groupStart = i;
				currentValue = 0;
				sawHexDigit = false;
				continue;
			}

			// A dot switches to dotted IPv4 for the last group, taken from just after the previous
			// colon and requiring exactly three dots. break ends parsing, so nothing may follow
			// it. If fewer than four bytes remain, the dot falls through as a bad character.
			if (ch == DOT && byteCount + IPV4_BYTE_LENGTH <= IPV6_BYTE_LENGTH) {
				// embedded IPv4 address in the last group
				String ipv4String = ipString.substring(groupStart, length);

				int periodPos = 0;
				int periodCount = 0;
				while ((periodPos = ipv4String.indexOf(DOT, periodPos)) != -1) {
					periodCount++;
					periodPos++;
				}

				if (periodCount != 3) {
					// Not enough or too many periods
					return null;
				}

				byte[] ipv4 = parseIpv4(ipv4String);
				if (ipv4 == null) {
					// cannot be parsed as ipv4
					return null;
				}

				for (int k = 0; k < IPV4_BYTE_LENGTH; k++) {
					ipBuilder[byteCount++] = ipv4[k];
				}

				sawHexDigit = false;
				break;
			}

			// Bad character
			return null;
		}

		// Flushes the final group, which is not followed by a colon.
		if (sawHexDigit) {
			if (byteCount + 2 > IPV6_BYTE_LENGTH) {
				// too many values
				return null;
			}
			ipBuilder[byteCount++] = (byte) ((currentValue >> 8) & 0xff);
			ipBuilder[byteCount++] = (byte) (currentValue & 0xff);
		}

		// Moves the bytes written after "::" to the end and zeroes the gap, copying backwards so
		// no byte is overwritten before it moves. Trace of "1::2": bytes 00 01 00 02 with the gap
		// at offset 2 become 00 01 then twelve zeros then 00 02. A "::" with all 16 bytes already
		// present stands for no group and is rejected.
		if (doubleColon != -1) {
			int shiftCount = byteCount - doubleColon;

			if (byteCount == IPV6_BYTE_LENGTH) {
				return null;
			}

			// move the values after :: to the end and fill the gap with zeros
			for (int k = 1; k <= shiftCount; k++) {
				int from = doubleColon + shiftCount - k;
				ipBuilder[IPV6_BYTE_LENGTH - k] = ipBuilder[from];
				ipBuilder[from] = 0;
			}

			byteCount = IPV6_BYTE_LENGTH;
		}

		if (byteCount != IPV6_BYTE_LENGTH) {
			// not enough values
			return null;
		}

		byte[] mappedIpv4 = extractMappedIpv4(ipBuilder);
		if (mappedIpv4 != null) {
			return mappedIpv4;
		} else {
			return ipBuilder;
		}
	}

	/**
	 * Chooses IP or DNS matching from the host text alone, without looking at the certificate
	 * first.
	 */
	public boolean matches(X509Certificate cert) throws ParseException, CertificateParsingException {

		if (isIpLiteral()) {
			return matchesIpAddress(cert);
		} else {
			return matchesDnsName(cert);
		}

	}

	private static final int IPV6_BYTE_LENGTH = 16;
	private static final int IPV4_BYTE_LENGTH = 4;

	private static final String WILDCARD = "*";
	private static final String DOT_SEPARATOR = ".";

	private static final char COLON = ':';
	private static final char DOT = '.';

	// RFC 5280 Certificate Subject Alternative Name types
	private static final int IP_NAME_TYPE = 7;
	private static final int DNS_NAME_TYPE = 2;

	private static final int SAN_TYPE_HOSTNAME = 2;
}
