/*
 * Exercises the SoftToken plugin end to end: commands go through a WebPluginManager as JSON
 * messages, and replies are read back from the JavaScript evaluated on a Robolectric WebView.
 * Before each test, buildSdk assembles an SDK from properties and holdInClient places it in
 * SoftTokenApiClient's static field, so the plugin's shared client uses it. Tests needing another
 * configuration build and hold a new SDK mid-test. Token values are checked against an independent
 * HOTP routine, enrollment runs against EnrollmentTestServer on a local MockWebServer, and
 * failures are identified by numeric codes in the error member.
 */
package com.rensatec.ethermobilesdk.softtoken.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensatec.cellscore.web.plugin.WebPluginManager;
import com.rensatec.ethermobilesdk.softtoken.SoftTokenApiClient;
import com.rensatec.ethermobilesdk.softtoken.plugin.injector.SoftTokenPluginInjector;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.AbstractTokenRepository;
import com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDK;
import com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDKFactory;
import com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDKV2;
import com.zenbetra.vinaccess.vintoken.sdk.config.AndroidConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.BBVACoreRX;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.properties.AndroidVTProperties;
import com.zenbetra.vinaccess.vintoken.sdk.repository.RepositoryManager;
import com.zenbetra.vinaccess.vintoken.sdk.repository.RepositoryOptions;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SoftToken plugin through the bridge, with a client holding the SDK built the way
 * VinTokenSDKFactory builds it once the properties signature is verified (config, core, init).
 */
@RunWith(RobolectricTestRunner.class)
public class SoftTokenPluginTest {

    /** RFC 4226 / 6238 test secret "12345678901234567890" in Base32. */
    static final String SECRET_B32 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    private final Application app = RuntimeEnvironment.getApplication();
    private final WebView webView = new WebView(app);
    private WebPluginManager manager;

    /**
     * Returns an SDK initialized in the required order: the configuration from the properties and
     * arguments, then the core from the configuration, then the SDK from both. Extra arguments,
     * such as a shared repository and its options, follow the application in the array passed to
     * the configuration.
     */
    static VinTokenSDK buildSdk(Application app, Properties props, Object... sharedRepoAndOptions) throws Exception {
        // A default endpoint is written only when the caller set none, so the enrollment tests
        // keep their own server URL.
        props.setProperty("com.grupobbva.ks.js.servicio.endpoints", props.getProperty(
                "com.grupobbva.ks.js.servicio.endpoints", "http://127.0.0.1:9/sts"));
        VinTokenSDKV2 sdk = new VinTokenSDKV2();
        AndroidConfig conf = new AndroidConfig();
        BBVACoreRX core = new BBVACoreRX();
        Object[] args = new Object[1 + sharedRepoAndOptions.length];
        args[0] = app;
        // For example, with two extra arguments, args becomes [app, repository, options].
        System.arraycopy(sharedRepoAndOptions, 0, args, 1, sharedRepoAndOptions.length);
        conf.initialize(props, args);
        core.initialize(conf);
        sdk.init(conf, core);
        return sdk;
    }

    /**
     * The SDK field is static, so it is set with a null target; the plugin's client sees this SDK
     * until the next call replaces it.
     */
    static void holdInClient(VinTokenSDK sdk) throws Exception {
        Field field = SoftTokenApiClient.class.getDeclaredField("mVinTokenSDK");
        field.setAccessible(true);
        field.set(null, sdk);
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts with an SDK built from empty properties, held before the plugin is
        // registered.
        holdInClient(buildSdk(app, new Properties()));
        manager = new WebPluginManager(app, webView);
        manager.register(Collections.singletonList(new SoftTokenPlugin(SoftTokenApiClient.INSTANCE)));
    }

    /**
     * This counter is shared by every call, so each request gets a new callback id and its reply
     * can be told apart from an earlier one that is still the last script.
     */
    private static int calls;

    /**
     * Polls up to 100 times, sleeping 50 ms each time (about five seconds), and idles the main
     * looper until the last evaluated script mentions this call's id. If the id never appears,
     * whatever script is last gets parsed.
     */
    static JsonObject call(WebPluginManager manager, WebView webView, String command, String params) throws Exception {
        String id = "c" + (++calls);
        manager.dispatch("{\"pluginId\":\"SoftToken\",\"commandId\":\"" + command + "\",\"callbackId\":\"" + id + "\",\"params\":" + params + "}");
        for (int i = 0; i < 100 && !String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("\"" + id + "\""); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The reply is the JSON argument between window.postMessage( and the closing , '*').
        return JsonParser.parseString(script.substring("window.postMessage(".length(), script.lastIndexOf(", '*')"))).getAsJsonObject();
    }

    private JsonObject call(String command, String params) throws Exception {
        return call(manager, webView, command, params);
    }

    /** RFC 4226 HOTP value (the RFC 6238 TOTP value when counter is the time step). */
    static String hotp(String algorithm, byte[] key, long counter, int digits) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, "RAW"));
        byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(counter).array());
        // The offset is the low four bits of the last HMAC byte, 0 to 15, so bytes o to o+3 always
        // fit in a 20-byte SHA-1 or 32-byte SHA-256 output.
        int o = h[h.length - 1] & 0xf;
        // The top bit is masked off so the 31-bit value is non-negative before the modulo.
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        // With 8 digits the value is taken modulo 100000000 and zero-padded, so 1234567 becomes
        // "01234567".
        return String.format("%0" + digits + "d", bin % (int) Math.pow(10, digits));
    }

    private String register(String pin) throws Exception {
        // The URI carries the Base32 test secret with SHA-1, 8 digits and a 30-second period,
        // matching how hotp is later called.
        String uri = "otpauth://totp/ACME:alice?secret=" + SECRET_B32 + "&issuer=ACME&algorithm=SHA1&digits=8&period=30";
        // The pin member is left out entirely when pin is null, which registers a token without a
        // PIN.
        JsonObject event = call("registertoken", "{\"uri\":\"" + uri + "\"" + (pin == null ? "" : ",\"pin\":\"" + pin + "\"") + "}")
                .getAsJsonObject("event");
        assertEquals("TOTP", event.get("type").getAsString());
        return event.get("serial").getAsString();
    }

    @Test
    public void uriTokenGivesRfc6238OtpAndIsListedAndDeleted() throws Exception {
        String serial = register("1234");
        // The time step is read before and after the call, and the OTP must match one of the two,
        // since the step may roll over while the call runs.
        long before = System.currentTimeMillis() / 30000;
        String otp = call("genotp", "{\"ref_token\":\"" + serial + "\",\"pin\":\"1234\"}").getAsJsonObject("event").get("otp").getAsString();
        long after = System.currentTimeMillis() / 30000;
        byte[] key = "12345678901234567890".getBytes();
        assertTrue(otp, otp.equals(hotp("HmacSHA1", key, before, 8)) || otp.equals(hotp("HmacSHA1", key, after, 8)));

        String next = call("gennextotp", "{\"ref_token\":\"" + serial + "\",\"pin\":\"1234\"}").getAsJsonObject("event").get("otp").getAsString();
        // The next OTP belongs to the following time step, before + 1 or after + 1.
        assertTrue(next, next.equals(hotp("HmacSHA1", key, before + 1, 8)) || next.equals(hotp("HmacSHA1", key, after + 1, 8)));
        int remaining = call("getremainingtime", "{\"ref_token\":\"" + serial + "\",\"type\":\"TOTP\"}").getAsJsonObject("event").get("remainingTime").getAsInt();
        // Remaining time within a 30-second period lies between 0 and 30 inclusive.
        assertTrue(remaining >= 0 && remaining <= 30);
        assertEquals(serial, call("getlist", "{}").getAsJsonObject("event").getAsJsonArray("array").get(0).getAsJsonObject().get("serial").getAsString());
        assertEquals("0", call("delete", "{\"ref_token\":\"" + serial + "\"}").getAsJsonObject("event").get("code").getAsString());
        // Once the only token is deleted, getlist answers error 2003 instead of an empty array.
        assertEquals(2003, call("getlist", "{}").getAsJsonObject("error").get("code").getAsInt());
    }

    @Test
    public void oathParamsOcraAndHotpFollowTheRfcVectors() throws Exception {
        String serial = register("1234");
        // This suite selects OCRA with HOTP-SHA1, 6-digit responses and an 8-digit numeric
        // question.
        String suite = "OCRA-1:HOTP-SHA1-6:QN08";
        assertEquals("0", call("settokenoathparam", "{\"ref_token\":\"" + serial + "\",\"oath_param\":\"ocra_suite\",\"value\":\"" + suite + "\"}")
                .getAsJsonObject("event").get("code").getAsString());
        assertEquals(suite, call("gettokenoathparam", "{\"ref_token\":\"" + serial + "\",\"oath_param\":\"ocra_suite\"}")
                .getAsJsonObject("event").get("paramValue").getAsString());
        // RFC 6287 one-way challenge-response vectors for OCRA-1:HOTP-SHA1-6:QN08
        assertEquals("237653", call("genotp", "{\"ref_token\":\"" + serial + "\",\"pin\":\"1234\",\"challenge\":\"00000000\"}")
                .getAsJsonObject("event").get("otp").getAsString());
        assertEquals("243178", call("genotp", "{\"ref_token\":\"" + serial + "\",\"pin\":\"1234\",\"challenge\":\"11111111\"}")
                .getAsJsonObject("event").get("otp").getAsString());
    }

    @Test
    public void genotpFollowsItsTypeHotpIsRefusedOnATotpToken() throws Exception {
        String serial = register("1234");
        // The token was registered as TOTP, so asking for HOTP is refused with 1003.
        assertEquals(1003, call("genotp", "{\"ref_token\":\"" + serial + "\",\"pin\":\"1234\",\"type\":\"HOTP\"}")
                .getAsJsonObject("error").get("code").getAsInt());
    }

    @Test
    public void pinRulesChangePasswordAndDescription() throws Exception {
        String serial = register("1234");
        // A wrong PIN answers 2012 for both genotp and changepassword.
        assertEquals(2012, call("genotp", "{\"ref_token\":\"" + serial + "\",\"pin\":\"9999\"}").getAsJsonObject("error").get("code").getAsInt());
        assertEquals(2012, call("changepassword", "{\"ref_token\":\"" + serial + "\",\"pin\":\"9999\",\"new_pin\":\"5678\"}")
                .getAsJsonObject("error").get("code").getAsInt());
        // An empty current PIN on a PIN-protected token answers 2011.
        assertEquals(2011, call("changepassword", "{\"ref_token\":\"" + serial + "\",\"pin\":\"\",\"new_pin\":\"5678\"}")
                .getAsJsonObject("error").get("code").getAsInt());
        assertEquals("0", call("changepassword", "{\"ref_token\":\"" + serial + "\",\"pin\":\"1234\",\"new_pin\":\"5678\"}")
                .getAsJsonObject("event").get("code").getAsString());
        // The new PIN now generates an OTP.
        assertEquals("0", call("genotp", "{\"ref_token\":\"" + serial + "\",\"pin\":\"5678\"}").getAsJsonObject("event").get("code").getAsString());
        // setdescription returns the stored description, and get reads the same value back.
        assertEquals("Work", call("setdescription", "{\"ref_token\":\"" + serial + "\",\"name\":\"Work\"}").getAsJsonObject("event").get("desc").getAsString());
        assertEquals("Work", call("get", "{\"ref_token\":\"" + serial + "\"}").getAsJsonObject("event").get("desc").getAsString());
        // Even with long_lines "0", the report lists the token's serial.
        String report = call("getappreport", "{\"long_lines\":\"0\"}").getAsJsonObject("event").get("report").getAsString();
        assertTrue(report, report.contains(serial));
    }

    @Test
    public void issuerWithAnEncodedAmpersandIsKeptWhole() throws Exception {
        // The %26 in the issuer must decode to '&' inside the value rather than start a new query
        // parameter.
        String uri = "otpauth://totp/ACME:alice?secret=" + SECRET_B32 + "&issuer=AT%26T&digits=8";
        call("registertoken", "{\"uri\":\"" + uri + "\",\"pin\":\"1234\"}");
        String report = call("getappreport", "{\"long_lines\":\"1\"}").getAsJsonObject("event").get("report").getAsString();
        // With long_lines "1", the report shows the application id with the decoded ampersand
        // intact.
        assertTrue(report, report.contains("appId=AT&T,"));
    }

    @Test
    public void noPinTokenUsesItsGeneratedPinAndRefusesAGivenOne() throws Exception {
        // Registered without a pin member, so the token relies on a PIN it generated itself.
        String serial = register(null);
        assertEquals("false", call("get", "{\"ref_token\":\"" + serial + "\"}").getAsJsonObject("event").get("needsPin").getAsString());
        // genotp without a PIN succeeds on this token.
        assertEquals("0", call("genotp", "{\"ref_token\":\"" + serial + "\"}").getAsJsonObject("event").get("code").getAsString());
        // Supplying a PIN to a token that has none answers 2010.
        assertEquals(2010, call("changepassword", "{\"ref_token\":\"" + serial + "\",\"pin\":\"1234\",\"new_pin\":\"\"}")
                .getAsJsonObject("error").get("code").getAsInt());
    }

    @Test
    public void noPinChangePasswordOnAnUnknownTokenAnswersNotFound() throws Exception {
        // An unknown serial answers 2002 even when both PINs are empty.
        assertEquals(2002, call("changepassword", "{\"ref_token\":\"NOPE\",\"pin\":\"\",\"new_pin\":\"\"}")
                .getAsJsonObject("error").get("code").getAsInt());
    }

    /**
     * Starts a server on a free local port (port 0) and holds an SDK whose endpoint, mode and
     * certmap properties point at it. The caller must shut the server down.
     */
    private MockWebServer enrollmentServer(String mode) throws Exception {
        MockWebServer server = new MockWebServer();
        // The server's seed is the same 20-byte test secret, so OTPs from the enrolled token can
        // be checked with hotp.
        server.setDispatcher(new EnrollmentTestServer("AB12345678", "12345678901234567890".getBytes(), "TOKEN-AB1"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Properties props = new Properties();
        props.setProperty("com.grupobbva.ks.js.servicio.endpoints", server.url("/sts").toString());
        props.setProperty("com.grupobbva.ks.js.servicio.mode", mode);
        props.setProperty("com.grupobbva.ks.js.servicio.certmap", "0");
        holdInClient(buildSdk(app, props));
        return server;
    }

    @Test
    public void activationCodeEnrollsOverRestJson() throws Exception {
        MockWebServer server = enrollmentServer("1");
        try {
            // The code is sent in lower case; enrollment only succeeds if the client derives its
            // key from the upper-cased code, as the server does.
            assertEquals("TOKEN-AB1", call("registertoken", "{\"auth_code\":\"ab12345678\",\"pin\":\"1234\"}").getAsJsonObject("event").get("serial").getAsString());
            RecordedRequest enroll;
            // Requests are taken until the POST, skipping the GET connectivity probe that may come
            // first.
            do {
                enroll = server.takeRequest();
            } while (!"POST".equals(enroll.getMethod()));
            String body = enroll.getBody().readUtf8();
            assertTrue(body, body.contains("\"applicationCode\":\"CASH\""));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void activationCodeEnrollsOverSoapAndDeletetokensGoesByPrefix() throws Exception {
        byte[] key = "12345678901234567890".getBytes();
        MockWebServer server = enrollmentServer("0");
        try {
            String serial = call("registertoken", "{\"auth_code\":\"ab12345678\",\"pin\":\"1234\"}").getAsJsonObject("event").get("serial").getAsString();
            assertEquals("TOKEN-AB1", serial);
            long before = System.currentTimeMillis() / 30000;
            String otp = call("genotp", "{\"ref_token\":\"" + serial + "\",\"pin\":\"1234\"}").getAsJsonObject("event").get("otp").getAsString();
            long after = System.currentTimeMillis() / 30000;
            // The token enrolled over SOAP in mode 0 gives SHA-256 based 8-digit TOTP values over
            // the 20-byte seed.
            assertTrue(otp, otp.equals(hotp("HmacSHA256", key, before, 8)) || otp.equals(hotp("HmacSHA256", key, after, 8)));
            // ZZ matches no token, so nothing is deleted. AB begins the activation code the token
            // was enrolled with, and deleting by it leaves the list empty.
            assertEquals("No tokens deleted", call("deletetokens", "{\"auth_prefix\":\"ZZ\"}").getAsJsonObject("event").get("description").getAsString());
            assertEquals("All tokens erased successfully", call("deletetokens", "{\"auth_prefix\":\"AB\"}").getAsJsonObject("event").get("description").getAsString());
            assertEquals(2003, call("getlist", "{}").getAsJsonObject("error").get("code").getAsInt());
        } finally {
            server.shutdown();
        }
    }

    /** Enrolls code PPxxxxxxxx in RX mode (2 = R2, 3 = R3) and gives the enroll request the server got. */
    private RecordedRequest rxEnroll(String code, String mode) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new EnrollmentTestServer(code, "12345678901234567890".getBytes(), "TOKEN-RX"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Properties for codes with this two-letter prefix live under their own keys; for
        // R3ABCDEFGH the endpoints key ends in .R3.endpoints.
        String prefix = "com.grupobbva.ks.js.servicio." + code.substring(0, 2);
        Properties props = new Properties();
        props.setProperty(prefix + ".endpoints", server.url("/rx").toString());
        props.setProperty(prefix + ".mode", mode);
        props.setProperty(prefix + ".certmap", "0");
        holdInClient(buildSdk(app, props));
        try {
            // device_id, serial and headers go into the enroll request, which the R3 test then
            // inspects.
            JsonObject event = call("registertoken", "{\"auth_code\":\"" + code + "\",\"pin\":\"1234\",\"device_id\":\"dev-1\",\"serial\":\"SER-9\","
                    + "\"headers\":{\"X-Channel\":\"web\"}}").getAsJsonObject("event");
            assertEquals("TOKEN-RX", event.get("serial").getAsString());
            // An OTP confirms the token works before the recorded requests are read.
            assertEquals("0", call("genotp", "{\"ref_token\":\"TOKEN-RX\",\"pin\":\"1234\"}").getAsJsonObject("event").get("code").getAsString());
            // The first recorded request is skipped, and the second is returned as the enroll
            // request.
            server.takeRequest();
            return server.takeRequest();
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void r3ActivationCodeEnrollsOverJsonWithDeviceSerialAndHeaders() throws Exception {
        RecordedRequest enroll = rxEnroll("R3ABCDEFGH", "3");
        assertEquals("POST", enroll.getMethod());
        // The value given as serial is sent as the softwareTokensId query parameter.
        assertEquals("SER-9", enroll.getRequestUrl().queryParameter("softwareTokensId"));
        assertEquals("web", enroll.getHeader("X-Channel"));
    }

    @Test
    public void r2ActivationCodeEnrollsWithPutAndTheActivationDigest() throws Exception {
        RecordedRequest enroll = rxEnroll("R2ABCDEFGH", "2");
        assertEquals("PUT", enroll.getMethod());
        // For R2, activationDataHashId is the SHA-256 of the activation code, encoded as URL-safe
        // Base64 with padding.
        byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest("R2ABCDEFGH".getBytes());
        assertEquals(java.util.Base64.getUrlEncoder().encodeToString(digest), enroll.getRequestUrl().queryParameter("activationDataHashId"));
    }

    @Test
    public void shippedPropertiesAreRefusedAndTheStoreWipes() throws Exception {
        try {
            // The shipped properties resource is rejected with return code 1004.
            VinTokenSDKFactory.getInstance(new AndroidVTProperties(com.rensatec.GEMA.R.xml.softtoken_properties, app), app);
            fail();
        } catch (InitializationException e) {
            assertEquals(1004, e.getRc());
        }
        // After the failure, the factory keeps no loaded SDK.
        assertFalse(VinTokenSDKFactory.isLoaded());
        try {
            // The injector builds its client from the same resource and must fail the same way.
            SoftTokenPluginInjector.INSTANCE.createClient(app, com.rensatec.GEMA.R.xml.softtoken_properties, RepositoryOptions.NO_EXPORT);
            fail();
        } catch (InitializationException expected) {
            // the app then builds SoftTokenPlugin(null): every command answers 18900
        }
        // A token is registered with the held SDK, then clearAll wipes the store, so a newly built
        // SDK finds no tokens.
        register("1234");
        RepositoryManager.clearAll(app);
        holdInClient(buildSdk(app, new Properties()));
        assertEquals(2003, call("getlist", "{}").getAsJsonObject("error").get("code").getAsInt());
    }

    /** A shared repository kept in memory, in place of the secure shared storage. */
    static class MemoryRepository extends AbstractTokenRepository {
        final Map<String, String> values = new HashMap<>();
        @Override protected String getStorageKey() { return "tokens"; }
        @Override public boolean contains(String id) { return values.containsKey(id); }
        @Override public void remove(String id) { values.remove(id); }
        @Override public void store(String id, String value) { values.put(id, value); }
        @Override public String load(String id) { return values.get(id); }
    }

    @Test
    public void exportPrivateDataMovesLocalTokensIntoTheSharedRepository() throws Exception {
        String serial = register("1234");
        MemoryRepository shared = new MemoryRepository();
        // Building with this repository and EXPORT_PRIVATE_DATA moves the locally registered token
        // into it.
        holdInClient(buildSdk(app, new Properties(), shared, RepositoryOptions.EXPORT_PRIVATE_DATA));
        // The export writes a shared device id into the shared repository.
        assertTrue(shared.values.containsKey("sharedDeviceId"));
        // The token stays listed and usable after the export.
        assertEquals(serial, call("getlist", "{}").getAsJsonObject("event").getAsJsonArray("array").get(0).getAsJsonObject().get("serial").getAsString());
        assertEquals("0", call("genotp", "{\"ref_token\":\"" + serial + "\",\"pin\":\"1234\"}").getAsJsonObject("event").get("code").getAsString());
    }

    @Test
    public void pluginWithoutClientAnswersNotAvailable() throws Exception {
        WebPluginManager bare = new WebPluginManager(app, webView);
        // The no-argument constructor gives a plugin without a client.
        bare.register(Collections.singletonList(new SoftTokenPlugin()));
        // The static call helper is used so the reply is read from the same WebView that the bare
        // manager posts to.
        JsonObject error = call(bare, webView, "getlist", "{}").getAsJsonObject("error");
        assertEquals(18900, error.get("code").getAsInt());
    }
}
