/*
 * Checks whether a host name is covered by a certificate's names, as in TLS hostname verification.
 * getCommonNames and getSubjectAltNames extract CN values and DNS or IP subjectAlt entries from an
 * X509Certificate. verify compares the host with the first CN and all alt names, allowing a
 * wildcard in the left-most label, and returns OK on the first match, 602 when there are no names
 * and 601 when none matches.
 */
package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.result.ResultLevel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public final class CertHostVerifier {

	/**
	 * Middle labels that disable a wildcard in a three-label name ending in two letters: "*.co.uk"
	 * is then compared literally and cannot match "x.co.uk".
	 */
	private static final String[] publicSuffixes = { "ac", "co", "com", "ed", "edu",
			"go", "gouv", "gov", "info", "lg", "ne", "net", "or", "org" };

	static {
		// binarySearch in verify needs sorted input, so the array is sorted once at class load.
		Arrays.sort(publicSuffixes);
	}


	private static int countDots(final String s) {
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '.') {
				count++;
			}
		}
		return count;
	}


	/**
	 * Of the common names only cns[0] is used, and null alt names are skipped. Host and names are
	 * lower-cased with Locale.US, so matching ignores case.
	 */
	public static final CheckResult verify(final String hostName, final String[] cns, final String[] subjectAlts, final boolean strictWithSubDomains) {
		final LinkedList<String> names = new LinkedList<String>();
		if ((cns != null) && (cns.length > 0) && (cns[0] != null)) {
			names.add(cns[0]);
		}
		if (subjectAlts != null) {
			for (final String subjectAlt : subjectAlts) {
				if (subjectAlt != null) {
					names.add(subjectAlt);
				}
			}
		}

		if (names.isEmpty()) {
			return new CheckResult(ResultLevel.FAILED, 602, "Certificate for host ["+ hostName +"] doesn't contain CN or DNS subjectAlt");
		}

		final StringBuilder hostnames = new StringBuilder();
		boolean match = false;
		final String host = resolveHost(hostName.trim().toLowerCase(Locale.US));

		for (final Iterator<String> it = names.iterator(); it.hasNext(); ) {
			String name = it.next();
			name = name.toLowerCase(Locale.US);
			hostnames.append(" <" + name + '>');

			if (it.hasNext()) {
				hostnames.append(" OR");
			}

			// The CN better have at least two dots || and should not be a TLD (.com)
			final String[] parts = name.split("\\.");
			// A wildcard needs three or more labels and a first label ending in '*', so "*.com" is
			// only compared as a plain string.
			boolean doWildcard = (parts.length >= 3) && parts[0].endsWith("*");
			if (doWildcard) {
				final String[] parts2 = name.split("\\.");
				if (parts2.length == 3 && (parts2[2].length() == 2) &&
						(Arrays.binarySearch(publicSuffixes, parts2[1]) >= 0)) {
					doWildcard = false;
				} else if (isIpAddress(hostName)) {
					// Wildcards never apply to IP addresses
					doWildcard = false;
				}
			}

			if (doWildcard) {
				final String firstpart = parts[0];
				// Example: name "server*.example.com" and host "server1.example.com" give prefix
				// "server" and suffix ".example.com"; "1.example.com" ends with the suffix, so it
				// matches.
				if (firstpart.length() > 1) { // e.g. server*
					final String prefix = firstpart.substring(0, firstpart.length() - 1); // e.g. server
					final String suffix = name.substring(firstpart.length()); // skip wildcard part from cn
					if (host.startsWith(prefix)) {
						final String hostSuffix = host.substring(prefix.length()); // skip wildcard part from host
						match = hostSuffix.endsWith(suffix);
					} else {
						match = false;
					}
				} else { // just '*' wildcard in the left-most position.
					// With "*.example.com" any host ending in ".example.com" matches here,
					// including "a.b.example.com".
					match = host.endsWith(name.substring(1));
				}

				if (match && strictWithSubDomains) {
					// If we're in strict mode, then [*.foo.com] is not allowed to match [a.b.foo.com]
					match = countDots(host) == countDots(name);
				}
			} else {
				// Both sides pass through resolveHost, so different spellings of one IPv6 address
				// compare equal.
				match = host.equals(resolveHost(name));
			}

			if (match) {
				break;
			}
		}

		if (!match) {
			return new CheckResult(ResultLevel.FAILED, 601, "Hostname verification failed for host [" + hostName + "] against [" + hostnames + "].");
		}

		return CheckResult.OK();
	}

	/**
	 * Splits the subject's string form on ',' and '+' and keeps the text after each "CN=", matched
	 * case-insensitively, in subject order. Gives null instead of an empty array when there is
	 * none, which verify accepts.
	 */
	public static String[] getCommonNames(final X509Certificate cert) {
		final LinkedList<String> commonNames = new LinkedList<String>();
		final String subjectPrincipal = cert.getSubjectX500Principal().toString();
		final StringTokenizer st = new StringTokenizer(subjectPrincipal, ",+");
		while (st.hasMoreTokens()) {
			final String tok = st.nextToken().trim();
			if (tok.length() > 3) {
				if (tok.substring(0, 3).equalsIgnoreCase("CN=")) {
					final String cn = tok.substring(3);
					commonNames.add(cn);
				}
			}
		}
		if (!commonNames.isEmpty()) {
			final String[] cns = new String[commonNames.size()];
			commonNames.toArray(cns);
			return cns;
		} else {
			return null;
		}
	}

	/**
	 * Keeps only entries of the type that fits the host: IP entries for an IPv4 or IPv6 literal,
	 * DNS otherwise. No extension, a parse error or no entries of that type all give null.
	 */
	public static String[] getSubjectAltNames(final X509Certificate cert, final String hostName) {
		final int subjectType;
		if (isIpAddress(hostName)) {
			subjectType = 7; // IP Address
		} else {
			subjectType = 2; // DNS
		}

		final LinkedList<String> subjectAltNames = new LinkedList<String>();

		Collection<List<?>> entries;
		try {
			entries = cert.getSubjectAlternativeNames();
		} catch (final CertificateParsingException e) {
			entries = null;
		}
		if (entries != null) {
			for (final Iterator<List<?>> it = entries.iterator(); it.hasNext(); ) {
				final List<?> entry = it.next();
				// Each entry is a type code followed by its value, which is a String for DNS and
				// IP types.
				final Integer type = (Integer) entry.get(0);
				if (type.intValue() == subjectType) {
					final String subjectAltName = (String) entry.get(1);
					subjectAltNames.add(subjectAltName);
				}
			}
		}

		if (!subjectAltNames.isEmpty()) {
			final String[] subjectAltNamesArr = new String[subjectAltNames.size()];
			subjectAltNames.toArray(subjectAltNamesArr);
			return subjectAltNamesArr;
		} else {
			return null;
		}
	}

	private static boolean isIpAddress(final String hostName) {
		return (hostName != null) && ( IpAddressUtil.isIPv4Address(hostName) || IpAddressUtil.isIPv6Address(hostName) );
	}


	// Normalizes IPv6 literals so that equal addresses compare equal
	private static String resolveHost(String hostname) {
		if ((hostname != null) && (IpAddressUtil.isIPv6Address(hostname)) ) {
			try {
				// A literal address needs no name lookup here; "::1" becomes "0:0:0:0:0:0:0:1". On
				// failure the input is returned unchanged.
				hostname = InetAddress.getByName(hostname).getHostAddress();
			} catch (final UnknownHostException ignore) {}
		}
		return hostname;
	}

}
