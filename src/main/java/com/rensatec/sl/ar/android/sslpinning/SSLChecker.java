/*
 * Pins an already open HTTPS connection by turning each certificate the connection reports into a
 * pin string and looking it up in the set. The first hit returns the shared OK result. Failures
 * are returned as FAILED results rather than thrown.
 */
package com.rensatec.sl.ar.android.sslpinning;

import android.util.Base64;

import com.rensatec.sl.ar.android.sslpinning.net.HttpsSSLPinningConnection;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.result.ResultLevel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Checks an established connection against a set of pins. A pin is "sha256/" followed by the
 * Base64 SHA-256 of a certificate's SubjectPublicKeyInfo; any certificate of the chain may match.
 */
public class SSLChecker {

    private final Set<String> pins;

    public SSLChecker(final Collection<String> pins) {
        // Copied into a HashSet, so duplicate pins collapse and later changes to the caller's
        // collection have no effect.
        this.pins = new HashSet<String>(pins);
    }

    public CheckResult checkEstablished(final HttpsSSLPinningConnection connection) {
        return checkPins(connection, pins);
    }

    public static CheckResult checkPins(final HttpsSSLPinningConnection connection, final Collection<String> pins) {
        try {
            // An empty chain skips the loop and ends at code 701.
            for (final Certificate certificate : connection.getServerCertificates()) {
                if (pins.contains(pin(certificate))) {
                    return CheckResult.OK();
                }
            }
            return new CheckResult(ResultLevel.FAILED, 701, "No public key of [" + connection.getURL().getHost() + "] is pinned");
        } catch (final SSLPeerUnverifiedException e) {
            return new CheckResult(ResultLevel.FAILED, 702, "Server certificates unavailable", e);
        } catch (final NoSuchAlgorithmException e) {
            return new CheckResult(ResultLevel.FAILED, 703, "SHA-256 unavailable", e);
        }
    }

    private static String pin(final Certificate certificate) throws NoSuchAlgorithmException {
        // The pin depends only on the key, so two certificates carrying the same key give the same
        // pin.
        final byte[] hash = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
        // NO_WRAP keeps the Base64 on one line with no trailing newline, which the exact
        // contains() lookup needs.
        return "sha256/" + Base64.encodeToString(hash, Base64.NO_WRAP);
    }
}
