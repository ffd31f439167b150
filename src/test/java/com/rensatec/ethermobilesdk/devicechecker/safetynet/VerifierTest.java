/*
 * Checks that a SafetyNet attestation result maps to the app's model and that Verifier checks it
 * against the nonce it was requested with. The response must name this app's package and an RS256
 * header, and its nonce and response time must verify. The same response checked against a
 * different nonce must fail the nonce check.
 */
package com.rensatec.ethermobilesdk.devicechecker.safetynet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.safetynet.SafetyNet;
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.AttestServerResponse;
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.AttestVerification;
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.mapper.SafetyNetMapperKt;
import com.rensatec.ethermobilesdk.devicechecker.safetynet.verifier.Verifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifierTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void verdictIsReadAndCheckedAgainstTheRequestNonce() {
        byte[] nonce = {1, 2, 3, 4};
        AttestServerResponse response = SafetyNetMapperKt.toModel(
                SafetyNet.getClient(app).attest(nonce, "key").getResult());
        assertEquals(app.getPackageName(), response.getApkPackageName());
        assertEquals("RS256", response.getAttestHeader().getAlgorithm());

        AttestVerification verification = new Verifier(app, response, nonce).verify();
        assertTrue(verification.isValidNonce());
        assertTrue(verification.isValidResponseTime());
        // The stand-in's verdict carries no certificate chain and no APK digests.
        assertFalse(verification.isValidDomain());
        assertFalse(verification.isValidApkSignature());
        // Only the nonce differs, {9} instead of {1, 2, 3, 4}, so a false here comes from the
        // nonce comparison.
        assertFalse(new Verifier(app, response, new byte[]{9}).verify().isValidNonce());
    }
}
