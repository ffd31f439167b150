/*
 * Drives the network plugin the way a web page would. A JSON command goes through the plugin
 * manager to a plugin backed by the OkHttp worker, the worker calls a local HTTPS mock server, and
 * the reply comes back as a postMessage script evaluated in the WebView. The helper waits for that
 * script and parses its payload, so the tests can check both what the server received and what the
 * page is told.
 */
package com.rensatec.networkplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensatec.cellscore.web.plugin.WebPluginManager;
import com.rensatec.network.impl.OkHttpNetworkWorker;

import java.net.InetAddress;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WebView webView = new WebView(app);
    private MockWebServer server;
    private WebPluginManager manager;

    @Before
    public void setUp() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        HandshakeCertificates trust = new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build();
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(trust.sslSocketFactory(), trust.trustManager()).build();
        // The manager routes dispatched commands by plugin id and answers through this WebView;
        // the registered plugin wraps a worker built on the client that trusts the test
        // certificate.
        manager = new WebPluginManager(app, webView);
        manager.register(Collections.singletonList(new NetworkPlugin(new OkHttpNetworkWorker(app, client))));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Sends one command with callback id c1, then polls up to 100 times at 100 ms until the
     * WebView has evaluated a script. Each pass idles the main looper so that posted replies run.
     */
    private JsonObject call(String command, String params) throws Exception {
        manager.dispatch("{\"pluginId\":\"NetworkPlugin\",\"commandId\":\"" + command + "\",\"callbackId\":\"c1\",\"params\":" + params + "}");
        for (int i = 0; i < 100 && shadowOf(webView).getLastEvaluatedJavascript() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The payload is the JSON between the "window.postMessage(" prefix and the trailing ",
        // '*')".
        return JsonParser.parseString(script.substring("window.postMessage(".length(), script.lastIndexOf(", '*')"))).getAsJsonObject();
    }

    @Test
    public void getAnswersThePageWithStatusHeadersAndBody() throws Exception {
        server.enqueue(new MockResponse().setBody("hello").addHeader("X-Reply", "yes"));
        // For a GET, the page's params become query parameters in their given order: q with a
        // space becomes q=a%20b, and the number 5 becomes n=5.
        JsonObject event = call("get", "{\"url\":\"" + server.url("/items") + "\",\"params\":{\"q\":\"a b\",\"n\":5}}").getAsJsonObject("event");
        assertEquals("/items?q=a%20b&n=5", server.takeRequest().getPath());
        assertEquals(200, event.get("status").getAsInt());
        // Header names come back lower-cased, so the page reads x-reply, not X-Reply.
        assertEquals("yes", event.getAsJsonObject("headers").get("x-reply").getAsString());
        assertEquals("hello", event.get("body").getAsString());
    }

    @Test
    public void errorStatusAnswersHttpErrorWithCodeHeadersAndBody() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing").addHeader("X-Reply", "no"));
        // For a POST, the params are sent as a JSON request body rather than as a query string.
        JsonObject error = call("post", "{\"url\":\"" + server.url("/items") + "\",\"params\":{\"a\":1}}").getAsJsonObject("error");
        assertEquals("{\"a\":1}", server.takeRequest().getBody().readUtf8());
        // A 404 makes the page receive an error object instead of an event, still carrying the
        // code, headers and body.
        assertEquals(404, error.get("code").getAsInt());
        assertEquals("no", error.getAsJsonObject("headers").get("x-reply").getAsString());
        assertEquals("missing", error.get("body").getAsString());
    }
}
