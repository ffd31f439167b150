/*
 * Calls plugins through the NativePluginBridge interface of the web view HomeActivity shows, and
 * reads the answers from RecordingWebView.SENT. Each test stores a value with one command and
 * reads it back with another command in a later call. This checks that the plugin keeps the value
 * between calls.
 */
package com.rensatec.GEMA;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.rensatec.GEMA.module.splash.HomeActivity;
import com.rensatec.cellscore.app.ComponentManager;
import com.rensatec.cellscore.web.WebController;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page calls the plugins App registers, through the plugin bridge of the web view HomeActivity shows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PluginsAtStartTest {
    private WebView webView;

    @Before
    public void start() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        webView = ((WebController) ComponentManager.get(WebController.ID)).getWebView();
        // Cleared after setup so that only the plugin answers are captured.
        RecordingWebView.SENT.clear();
    }

    /** window.NativePluginBridge.postMessage(...) from the page; answers what the page is sent back. */
    private String call(String plugin, String command, String params) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("NativePluginBridge");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        // setAccessible lets invoke work even when the bridge's class is not public.
        postMessage.setAccessible(true);
        // Every call uses callbackId "c", which is how the answers are matched. params is inserted
        // as raw JSON, so it must already be a JSON object.
        postMessage.invoke(bridge, "{\"pluginId\":\"" + plugin
                + "\",\"commandId\":\"" + command + "\",\"callbackId\":\"c\",\"params\":" + params + "}");
        // Only work posted to the main looper runs before SENT is read.
        shadowOf(Looper.getMainLooper()).idle();
        String sent = String.join("\n", RecordingWebView.SENT);
        RecordingWebView.SENT.clear();
        return sent;
    }

    @Test
    public void secureSharingValueComesBack() throws Exception {
        call("SecureSharing", "putvalue", "{\"key\":\"user\",\"value\":\"ana\"}");
        String answer = call("SecureSharing", "getvalue", "{\"key\":\"user\"}");
        assertTrue(answer, answer.contains("{\"callbackId\":\"c\",\"event\":\"ana\"}"));
    }

    @Test
    public void localStorageValueComesBack() throws Exception {
        call("LocalStoragePlugin", "set", "{\"key\":\"name\",\"value\":\"abc\"}");
        String answer = call("LocalStoragePlugin", "get", "{\"key\":\"name\"}");
        assertTrue(answer, answer.contains("{\"callbackId\":\"c\",\"event\":\"abc\"}"));
    }
}
