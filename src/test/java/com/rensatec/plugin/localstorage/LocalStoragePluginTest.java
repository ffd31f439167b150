/*
 * Checks the local storage plugin end to end: commands dispatched as JSON to the plugin manager
 * are answered with postMessage scripts in the WebView, which are compared here as exact strings.
 * The cases cover a plain set and get, an encrypted round trip checked against the raw stored
 * value, and the error answers for an unknown command, a missing param and an absent key.
 */
package com.rensatec.plugin.localstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.rensatec.androidtoolkit.plugin.Plugin;
import com.rensatec.cellscore.web.plugin.WebPluginManager;
import com.rensatec.localstorage.LocalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocalStoragePluginTest {

    private WebView mWebView;
    private WebPluginManager mManager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        mWebView = new WebView(app);
        mManager = new WebPluginManager(app, mWebView);
        mManager.register(Collections.<Plugin>singletonList(new LocalStoragePlugin()));
    }

    /**
     * Every call uses callback id 7. A single idle of the main looper is expected to be enough
     * because the answer involves no background wait, and the last evaluated script is returned
     * unchanged.
     */
    private String call(String command, String params) {
        mManager.dispatch("{\"pluginId\":\"LocalStoragePlugin\",\"commandId\":\"" + command
                + "\",\"params\":" + params + ",\"callbackId\":\"7\"}");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mWebView).getLastEvaluatedJavascript();
    }

    @Test
    public void pageSetsThenGetsAValue() {
        // A successful set answers with only the callback id and no event.
        assertEquals("window.postMessage({\"callbackId\":\"7\"}, '*');",
                call("set", "{\"key\":\"name\",\"value\":\"abc\"}"));
        assertEquals("window.postMessage({\"callbackId\":\"7\",\"event\":\"abc\"}, '*');",
                call("get", "{\"key\":\"name\"}"));
    }

    @Test
    public void secureValueRoundTripsEncrypted() {
        call("set", "{\"key\":\"card\",\"value\":{\"n\":1},\"secure\":true}");
        // Reads the raw stored string behind the plugin; the empty default makes a missing entry
        // fail the check below.
        String stored = LocalStorage.INSTANCE.getStorage().getString("card", "", false);
        // The stored form must be non-empty and must not contain the plain "n" key, so the value
        // is not kept as readable JSON.
        assertFalse(stored.isEmpty() || stored.contains("\"n\""));
        assertEquals("window.postMessage({\"callbackId\":\"7\",\"event\":{\"n\":1}}, '*');",
                call("get", "{\"key\":\"card\",\"secure\":true}"));
    }

    @Test
    public void badCallsGetTheirErrors() {
        // An unknown command is answered with code 6.
        assertEquals("window.postMessage({\"callbackId\":\"7\",\"error\":{\"code\":6,\"message\":\"Command not found\"}}, '*');",
                call("rename", "{}"));
        // A set without a key is rejected as a malformed param with code 2.
        assertEquals("window.postMessage({\"callbackId\":\"7\",\"error\":{\"code\":2,\"message\":\"Malformed param\"}}, '*');",
                call("set", "{\"value\":1}"));
        // Reading a key that was never set answers with code 404.
        assertEquals("window.postMessage({\"callbackId\":\"7\",\"error\":{\"code\":404,\"message\":\"Key not found\"}}, '*');",
                call("get", "{\"key\":\"absent\"}"));
    }
}
