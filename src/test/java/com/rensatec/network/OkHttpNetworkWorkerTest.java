/*
 * Tests the OkHttp-backed network worker against a local HTTPS mock server, using a client that
 * trusts only the server's generated certificate. Each test queues mock responses and sends
 * requests through the blocking execute path, the callback-based enqueue path, or both. It then
 * checks what the server recorded and what the worker returned or threw. The cases cover every
 * HTTP method, refusal of plain HTTP, no connectivity, error statuses, interceptor-driven replay,
 * and a security interceptor that holds a request until it is unlocked. The server hands out
 * responses in queue order, so each test queues them in the order its requests will arrive.
 */
package com.rensatec.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.rensatec.component.ic.security.handler.AdditionalSecurityHandler;
import com.rensatec.component.ic.security.interceptor.SecurityInterceptor;
import com.rensatec.component.ic.security.model.Response;
import com.rensatec.component.ic.security.model.SecurityRequestCancelException;
import com.rensatec.network.constant.Method;
import com.rensatec.network.exceptions.ConnectionException;
import com.rensatec.network.exceptions.NotConnectionAvailable;
import com.rensatec.network.exceptions.SslConnectionException;
import com.rensatec.network.impl.OkHttpNetworkWorker;
import com.rensatec.network.interceptor.NetworkInterceptor;
import com.rensatec.network.model.request.MutableNetworkRequest;
import com.rensatec.network.model.response.MutableNetworkResponse;
import com.rensatec.network.model.response.NetworkResponse;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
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
public class OkHttpNetworkWorkerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private OkHttpClient client;
    private OkHttpNetworkWorker worker;

    @Before
    public void setUp() throws Exception {
        // The certificate carries localhost as its subject alternative name, so the client's host
        // name check accepts the URLs that server.url builds.
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        // Port 0 lets the system pick a free port, and server.url then carries that port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        HandshakeCertificates trust = new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build();
        // The client trusts only the generated certificate, so the handshake with this server
        // succeeds without relying on the platform's trust store.
        client = new OkHttpClient.Builder().sslSocketFactory(trust.sslSocketFactory(), trust.trustManager()).build();
        worker = new OkHttpNetworkWorker(context, client);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a request whose X-Test header echoes the method name, so the recorded request can be
     * matched to its method. Every method except GET also gets a one-field form body whose value
     * contains a space.
     */
    private MutableNetworkRequest request(Method m, String path) {
        MutableNetworkRequest req = new MutableNetworkRequest();
        req.setMethod(m);
        req.setUrl(server.url(path).toString());
        req.setHeaders(Collections.singletonMap("X-Test", m.name()));
        if (m != Method.GET) req.formBody(Collections.singletonMap("a", "1 2"));
        return req;
    }

    /**
     * Turns the callback path into a blocking call. The future completes with the response on
     * success or with the exception on failure, so callers check the type of what comes back. The
     * 10-second limit turns a callback that never fires into a TimeoutException instead of a hang.
     */
    private Object enqueue(MutableNetworkRequest req) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        worker.enqueue(req, new RequestCallback() {
            @Override public void onComplete(NetworkResponse response) { result.complete(response); }
            @Override public void onError(Exception e) { result.complete(e); }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void executeAndEnqueueSendEachMethodWithHeadersAndFormBody() throws Exception {
        // Each method is sent twice, first through execute and then through enqueue, with one mock
        // response queued per send so that takeRequest pairs with it.
        for (Method m : Method.values()) {
            for (boolean async : new boolean[]{false, true}) {
                server.enqueue(new MockResponse().setBody("ok " + m).addHeader("X-Reply", "yes"));
                NetworkResponse response = async ? (NetworkResponse) enqueue(request(m, "/r")) : worker.execute(request(m, "/r"));
                okhttp3.mockwebserver.RecordedRequest recorded = server.takeRequest();
                assertEquals(m.name(), recorded.getMethod());
                assertEquals(m.name(), recorded.getHeader("X-Test"));
                // Form encoding turns the space in "1 2" into %20, giving a=1%202. GET carries no
                // body, so its recorded body is empty.
                assertEquals(m == Method.GET ? "" : "a=1%202", recorded.getBody().readUtf8());
                assertEquals(200, response.getCode());
                assertEquals("yes", response.getHeaders().get("X-Reply"));
                assertEquals("ok " + m, response.getBody().string());
                // The server presents only the single generated certificate, so the handshake's
                // certificate chain has length one.
                assertEquals(1, response.getHandshake().getServerCertificates().length);
            }
        }
    }

    @Test
    public void cleartextIsRefusedOnBothPaths() throws Exception {
        // A second server without useHttps serves plain HTTP on its own free port.
        MockWebServer plain = new MockWebServer();
        plain.start(InetAddress.getByName("127.0.0.1"), 0);
        MutableNetworkRequest req = new MutableNetworkRequest();
        req.setMethod(Method.GET);
        req.setUrl(plain.url("/").toString());
        try {
            // The blocking path must throw SslConnectionException; fail() catches the case where
            // execute returns instead.
            worker.execute(req);
            fail();
        } catch (SslConnectionException expected) {
        }
        // The callback path reports the same refusal through onError, which the enqueue helper
        // hands back as the exception object.
        assertTrue(enqueue(req) instanceof SslConnectionException);
        plain.shutdown();
    }

    @Test(expected = NotConnectionAvailable.class)
    public void noNetworkFailsBeforeSending() throws Exception {
        // With the active network info cleared, execute is expected to throw
        // NotConnectionAvailable; no response is queued on the server for this request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new OkHttpNetworkWorker(context, client).execute(request(Method.GET, "/r"));
    }

    @Test
    public void errorStatusFailsWithTheResponseAttached() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        try {
            worker.execute(request(Method.POST, "/r"));
            fail();
        } catch (ConnectionException e) {
            // The thrown exception carries the whole response, so both the 500 status and its body
            // stay readable to the caller.
            assertEquals(500, e.getResponse().getCode());
            assertEquals("boom", e.getResponse().getBody().string());
        }
    }

    @Test
    public void discardedResponseIsReplayed() throws Exception {
        worker.addInterceptor(new NetworkInterceptor() {
            @Override public void onRequest(MutableNetworkRequest request) { }
            @Override public void onResponse(MutableNetworkResponse response) {
                // Only a 401 triggers the replay: discardAndReplay drops that response and sends a
                // fresh GET to /again, and execute returns that request's answer.
                if (response.getCode() == 401) response.discardAndReplay(request(Method.GET, "/again"));
            }
        });
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setBody("second"));
        assertEquals("second", worker.execute(request(Method.POST, "/r")).getBody().string());
        // The server saw the original path first and the replayed path second.
        assertEquals("/r", server.takeRequest().getPath());
        assertEquals("/again", server.takeRequest().getPath());
    }

    @Test
    public void securityInterceptorHoldsTheRequestUntilUnlockThenReplaysOrCancelsThroughExecuteAndEnqueue() throws Exception {
        // Subclasses the security interceptor with an empty list and a callback that returns Unit.
        // The instance initializer installs a handler whose type-and-code variant copies the held
        // request's headers into a new map, adds X-Sec-Code as type:code, and sets the map back,
        // so the replay carries the code.
        SecurityInterceptor security = new SecurityInterceptor(Collections.emptyList(), v -> Unit.INSTANCE) {
            {
                setHandler(new AdditionalSecurityHandler() {
                    @Override public void duplicateRequest(Map<String, String> headers, Response response) { }
                    @Override public void duplicateRequest(String type, String code, Response response) {
                        Map<String, String> headers = new HashMap<>(response.getRequest().getHeaders());
                        headers.put("X-Sec-Code", type + ":" + code);
                        response.getRequest().setHeaders(headers);
                    }
                });
            }

            // On a 403 it hands the request and headers to additionalSecurityNeeded, which the
            // test expects to block the calling thread until unlock. An interrupt is rethrown
            // unchecked because onResponse declares no checked exceptions.
            @Override public void onResponse(MutableNetworkResponse response) {
                if (response.getCode() == 403) {
                    try {
                        additionalSecurityNeeded(new Response((MutableNetworkRequest) response.getRequest(), response.getHeaders()), response);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
        worker.addInterceptor(security);
        // Four responses, in order: the first 403 is held and then replayed to receive "granted",
        // and the last two 403s feed the two cancelled calls.
        server.enqueue(new MockResponse().setResponseCode(403));
        server.enqueue(new MockResponse().setBody("granted"));
        server.enqueue(new MockResponse().setResponseCode(403));
        server.enqueue(new MockResponse().setResponseCode(403));

        // This first call runs on another thread because it is expected to block inside the
        // interceptor.
        CompletableFuture<NetworkResponse> pending = CompletableFuture.supplyAsync(() -> {
            try {
                return worker.execute(request(Method.POST, "/r"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("/r", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // The 300 ms pause gives the call time to finish if nothing held it, so isDone still being
        // false shows the request is really held.
        Thread.sleep(300);
        assertFalse(pending.isDone());
        // The type and code must be set before unlock so the handler puts otp:1234 on the replayed
        // request.
        security.setSecurity("otp", "1234");
        security.unlock();
        assertEquals("granted", pending.get(10, TimeUnit.SECONDS).getBody().string());
        assertEquals("otp:1234", server.takeRequest().getHeader("X-Sec-Code"));

        // The cancel flag and unlock are set before this call, which runs on the test thread. The
        // expected result is a ConnectionException that is a SecurityRequestCancelException, not a
        // held request.
        security.setCancelOperation(true);
        security.unlock();
        try {
            worker.execute(request(Method.POST, "/r"));
            fail();
        } catch (ConnectionException e) {
            assertTrue(e instanceof SecurityRequestCancelException);
        }
        // The flag is set again before the enqueue call, which must report the same cancellation
        // through onError.
        security.setCancelOperation(true);
        security.unlock();
        assertTrue(enqueue(request(Method.POST, "/r")) instanceof SecurityRequestCancelException);
    }
}
