/*
 * Runs a full SRP-6 exchange between SRP6VascoClient and SRP6VascoServer over the RFC 5054
 * 2048-bit group, then checks a shorter evidence path on its own. The verifier from
 * SRP6VascoUtils.calculateV is made first. Both sides then publish their values and each derives
 * the hashed secret. The client evidence M1 is built and checked before the server evidence M2,
 * which takes M1 as input. The leading byte, 3 or 2, must be the same in every call of one
 * exchange.
 */
package com.cyvevex.digipass.sdk.utils.utilities.srp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bc.org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.junit.Test;

public class SRP6VascoTest {

    @Test
    public void clientAndServerAgreeOnKeyAndEvidence() throws Exception {
        BigInteger n = SRP6StandardGroups.rfc5054_2048.getN();
        BigInteger g = SRP6StandardGroups.rfc5054_2048.getG();
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        byte[] identity = "alice".getBytes();
        byte[] password = "correct horse".getBytes();
        // The server gets only this verifier, never the password, so the salt, identity and
        // password must match the ones the client uses later.
        BigInteger v = SRP6VascoUtils.calculateV((byte) 3, n, g, salt, identity, password);

        SRP6VascoClient client = new SRP6VascoClient();
        client.init(n, g, (byte) 3, new SecureRandom());
        BigInteger a = client.generateClientCredentials();
        SRP6VascoServer server = new SRP6VascoServer();
        server.init(n, g, v, (byte) 3, new SecureRandom());
        BigInteger b = server.generateServerCredentials();

        // The client needs the server value B, its own public value (held in a), its private value
        // and the password inputs. The server needs only v, its private value and the client's
        // public value, so equal keys show the verifier is enough on the server side.
        byte[] clientKey = client.calculateHashedSecret(b, a, client.getPrivA(), salt, identity, password).getOutputData();
        byte[] serverKey = server.calculateHashedSecret(v, server.getPrivB(), a).getOutputData();
        assertEquals(32, clientKey.length);
        assertArrayEquals(clientKey, serverKey);

        byte[] m1 = SRP6VascoUtils.calculateClientEvidenceMessage((byte) 3, n, g, a, b, clientKey, identity, salt).getOutputData();
        assertTrue(server.verifyClientEvidenceMessage(m1, a, b, serverKey, salt, identity));
        byte[] m2 = SRP6VascoUtils.calculateServerEvidenceMessage((byte) 3, m1, a, serverKey).getOutputData();
        assertTrue(client.verifyServerEvidenceMessage(m2, m1, a, clientKey));
    }

    @Test
    public void serverEvidenceFollowsTheSha1ClientEvidence() throws Exception {
        BigInteger n = SRP6StandardGroups.rfc5054_2048.getN();
        BigInteger g = SRP6StandardGroups.rfc5054_2048.getG();
        byte[] key = new byte[32];
        byte[] m1 = SRP6VascoUtils.calculateClientEvidenceMessage((byte) 2, n, g, BigInteger.valueOf(5),
                BigInteger.valueOf(7), key, "alice".getBytes(), new byte[16]).getOutputData();
        assertEquals(20, m1.length);
        // With byte 2 the client evidence is 20 bytes, and the server step accepts it with return
        // code 0.
        UtilitiesSDKCryptoResponse m2 = SRP6VascoUtils.calculateServerEvidenceMessage((byte) 2, m1, BigInteger.valueOf(5), key);
        assertEquals(0, m2.getReturnCode());
        assertEquals(20, m2.getOutputData().length);
    }
}
