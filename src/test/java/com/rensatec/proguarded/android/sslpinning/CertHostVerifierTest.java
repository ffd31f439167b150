/*
 * Exercises CertHostVerifier's static helpers. verify matches a host against common names and
 * subject alternative names, with a strict flag that narrows wildcards. getCommonNames and
 * getSubjectAltNames read those names from an X509Certificate. The code helper maps success to 0
 * and failure to the result's code, so each assertion compares a single number.
 */
package com.rensatec.proguarded.android.sslpinning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;

import java.security.cert.X509Certificate;

import okhttp3.tls.HeldCertificate;

import org.junit.Test;

public class CertHostVerifierTest {

    /**
     * cn is wrapped in a one-element array, so a null cn becomes an array holding null rather than
     * a null array.
     */
    private static int code(String host, String cn, boolean strict, String... alts) {
        CheckResult result = CertHostVerifier.verify(host, new String[]{cn}, alts, strict);
        return result.isSuccess() ? 0 : result.getCode();
    }

    @Test
    public void matchesCommonNameOrSubjectAltName() {
        // An upper-case host matches a lower-case name, so the comparison ignores case.
        assertEquals(0, code("WWW.Example.com", "www.example.com", true));
        assertEquals(0, code("api.example.com", "www.example.com", true, "api.example.com"));
        // A host matching no common or alternative name gives 601; passing null for both name
        // arrays gives 602.
        assertEquals(601, code("other.example.com", "www.example.com", true, "api.example.com"));
        assertEquals(602, CertHostVerifier.verify("a.example.com", null, null, false).getCode());
    }

    @Test
    public void wildcardsFollowTheSubdomainAndPublicSuffixRules() {
        // In strict mode a wildcard covers one label only, so a.b.example.com fails. Non-strict
        // mode lets it cover two. A partial label such as server* needs that prefix, and a
        // wildcard directly above the public suffix co.uk fails even in non-strict mode.
        assertEquals(0, code("a.example.com", "*.example.com", true));
        assertEquals(601, code("a.b.example.com", "*.example.com", true));
        assertEquals(0, code("a.b.example.com", "*.example.com", false));
        assertEquals(0, code("server1.example.com", "server*.example.com", true));
        assertEquals(601, code("web1.example.com", "server*.example.com", true));
        assertEquals(601, code("a.co.uk", "*.co.uk", false));
    }

    @Test
    public void ipAddressesMatchExactlyWithoutWildcards() {
        // IP hosts match the alternative names as addresses: the short and long IPv6 forms of one
        // address match, and a wildcard common name does not match an IP.
        assertEquals(0, code("10.0.0.1", null, true, "10.0.0.1"));
        assertEquals(601, code("10.0.0.1", "*.0.0.1", false, "10.0.0.2"));
        assertEquals(0, code("::1", null, true, "0:0:0:0:0:0:0:1"));
        assertEquals(601, code("::2", null, true, "0:0:0:0:0:0:0:1"));
    }

    @Test
    public void namesAreReadFromTheCertificateByHostKind() {
        X509Certificate cert = new HeldCertificate.Builder().commonName("www.example.com")
                .addSubjectAlternativeName("api.example.com").addSubjectAlternativeName("10.0.0.1")
                .addSubjectAlternativeName("::1").build().certificate();
        assertArrayEquals(new String[]{"www.example.com"}, CertHostVerifier.getCommonNames(cert));
        assertArrayEquals(new String[]{"api.example.com"}, CertHostVerifier.getSubjectAltNames(cert, "api.example.com"));
        // For an IP host both the IPv4 and IPv6 alternative names come back, giving 2; for a DNS
        // host only the DNS name does.
        assertEquals(2, CertHostVerifier.getSubjectAltNames(cert, "10.0.0.1").length);
        assertTrue(CertHostVerifier.verify("::1", CertHostVerifier.getCommonNames(cert),
                CertHostVerifier.getSubjectAltNames(cert, "::1"), true).isSuccess());
    }
}
