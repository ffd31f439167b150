package com.rensatec.GEMA;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test shadow: keeps, in order, every javascript: URL and script the native side gives the page. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final List<String> SENT = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:")) SENT.add(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        SENT.add(script);
    }

    /** Plays the page: window.NativeBridge.postMessage(message), then lets the main thread run. */
    public static void post(WebView webView, String message) throws Exception {
        post(webView, "NativeBridge", message);
    }

    /** Plays the page: window.[bridgeName].postMessage(message), then lets the main thread run. */
    public static void post(WebView webView, String bridgeName, String message) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(bridgeName);
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, message);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
