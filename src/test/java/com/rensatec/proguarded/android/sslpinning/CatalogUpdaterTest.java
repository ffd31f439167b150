/*
 * Checks CatalogUpdater against a local HTTPS MockWebServer whose certificate is pinned in the
 * SSLChecker given to the updater. Each test queues a response built by signed(), which wraps the
 * catalog text and an ECDSA signature over its UTF-8 bytes in one JSON object. The test then calls
 * update with ServerParams and inspects either the returned SignedCatalog and recorded request, or
 * the SSLPinningException code. The catalog lists localhost with the server's own pin, so a valid
 * update must verify under the updater's public key and must still pin the server it came from.
 */
package com.rensatec.proguarded.android.sslpinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.rensatec.sl.ar.android.sslpinning.SSLChecker;
import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.Properties;

import okhttp3.CertificatePinner;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogUpdaterTest {

    /**
     * The certificate names localhost, the same host the catalog's site entry lists.
     */
    private final HeldCertificate serverCert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    /**
     * CertificatePinner.pin gives sha256/ followed by the base64 SHA-256 hash of the certificate's
     * public key, the form used by both the checker and the catalog.
     */
    private final String pin = CertificatePinner.pin(serverCert.certificate());
    private final String catalog = "{\"sites\":[{\"host\":\"localhost\",\"pins\":[\"" + pin + "\"]}]}";
    private KeyPair signer;
    private MockWebServer server;
    private CatalogUpdater updater;

    @Before
    public void setUp() throws Exception {
        signer = newKeyPair();
        server = new MockWebServer();
        // false turns off tunnel-proxy mode, so the server simply speaks TLS with the held
        // certificate.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(serverCert).build().sslSocketFactory(), false);
        // Port 0 takes any free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The updater is built after start because its update URL comes from server.url, which
        // needs the bound port.
        updater = updater(pin);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static KeyPair newKeyPair() throws Exception {
        // A 256-bit EC key pair; signed() signs with its private half under SHA256withECDSA, and
        // the updater verifies with its public half.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    /**
     * The update URL and the Basic auth user and password are set through properties. The checker
     * accepts only checkerPin, and the verifying key is always the public half of signer.
     */
    private CatalogUpdater updater(String checkerPin) {
        Properties properties = new Properties();
        properties.setProperty("com.rensatec.sl.ar.sslpinning.update.url", server.url("/catalog").toString());
        properties.setProperty("com.rensatec.sl.ar.sslpinning.update.basicauth.user", "app");
        properties.setProperty("com.rensatec.sl.ar.sslpinning.update.basicauth.pass", "secret");
        return new CatalogUpdater(new PinningConfig(properties), new SSLChecker(Collections.singletonList(checkerPin)), signer.getPublic());
    }

    /**
     * The signature covers the exact UTF-8 bytes of text. NO_WRAP keeps the base64 on one line so
     * it sits in a single JSON string.
     */
    private String signed(String text, KeyPair key) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key.getPrivate());
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("catalog", text)
                .put("signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP)).toString();
    }

    /**
     * Runs one update and passes only if it throws SSLPinningException with the given code; a
     * normal return reaches fail().
     */
    private void assertUpdateFails(int code) {
        try {
            updater.update(new ServerParams(Collections.singletonMap("app", "1")));
            fail();
        } catch (SSLPinningException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void updateReturnsTheCatalogSignedByTheKeyAndPinsTheServer() throws Exception {
        server.enqueue(new MockResponse().setBody(signed(catalog, signer)));
        SignedCatalog result = updater.update(new ServerParams(Collections.singletonMap("app", "1")));
        assertNotNull(result.getSite(server.url("/").url()));
        okhttp3.mockwebserver.RecordedRequest request = server.takeRequest();
        // The ServerParams map is sent as JSON in the X-SSLPinning-Params header. The
        // Authorization header carries Basic credentials built from the two basicauth properties.
        assertEquals("{\"app\":\"1\"}", request.getHeader("X-SSLPinning-Params"));
        assertEquals("Basic YXBwOnNlY3JldA==", request.getHeader("Authorization"));
    }

    @Test
    public void tamperedOrForeignSignedCatalogIsRejected() throws Exception {
        // Editing the host after signing leaves the signature covering the old text, so
        // verification fails with 902. The second response is signed by a fresh key the updater
        // does not hold and gets the same code.
        server.enqueue(new MockResponse().setBody(signed(catalog, signer).replace("localhost", "evil.example")));
        assertUpdateFails(902);
        server.enqueue(new MockResponse().setBody(signed(catalog, newKeyPair())));
        assertUpdateFails(902);
    }

    @Test
    public void serverWhoseKeyIsNotPinnedIsRejected() throws Exception {
        // With a checker pin that does not match the server's key, update fails with 802 and the
        // server records no request.
        updater = updater("sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=");
        server.enqueue(new MockResponse().setBody(signed(catalog, signer)));
        assertUpdateFails(802);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void catalogThatNoLongerPinsTheServerIsRejected() throws Exception {
        // The catalog is validly signed but no longer carries the server's pin, so update refuses
        // it with 806.
        server.enqueue(new MockResponse().setBody(signed(catalog.replace(pin, "sha256/x"), signer)));
        assertUpdateFails(806);
    }
}
