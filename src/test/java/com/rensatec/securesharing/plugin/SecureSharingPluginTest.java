/*
 * Sends SecureSharing plugin commands through a WebPluginManager bound to a WebView, as the page
 * would, and reads each reply from the last evaluated script. The plugin is built with a client
 * from SecureSharingInjection. The device behaviour the plugin relies on comes from global
 * Robolectric shadows. The tests cover a put, get, contains and remove sequence on one key, and
 * the refusal of an empty value.
 */
package com.rensatec.securesharing.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensatec.cellscore.web.plugin.WebPluginManager;
import com.rensatec.securesharing.plugin.di.SecureSharingInjection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SecureSharingPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WebView webView = new WebView(app);
    private WebPluginManager manager;

    @Before
    public void setUp() {
        // The host gives what a device does through the global shadows in robolectric.properties.
        manager = new WebPluginManager(app, webView);
        manager.register(Collections.singletonList(new SecureSharingPlugin(SecureSharingInjection.INSTANCE.createClient(app, null))));
    }

    /**
     * Dispatches one command with a fixed callbackId and idles the main looper so the posted reply
     * is evaluated. It then parses the JSON between window.postMessage( and the trailing , '*').
     */
    private JsonObject call(String command, String params) {
        manager.dispatch("{\"pluginId\":\"SecureSharing\",\"commandId\":\"" + command + "\",\"callbackId\":\"c\",\"params\":" + params + "}");
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        return JsonParser.parseString(script.substring("window.postMessage(".length(), script.lastIndexOf(", '*')"))).getAsJsonObject();
    }

    @Test
    public void valuesRoundTripThroughThePage() {
        call("putvalue", "{\"key\":\"user\",\"value\":\"ana\"}");
        // getvalue answers the stored value in event, and contains answers whether the key is
        // present.
        assertEquals("ana", call("getvalue", "{\"key\":\"user\"}").get("event").getAsString());
        assertEquals("true", call("contains", "{\"key\":\"user\"}").get("event").getAsString());
        // After removekey, contains reports false for the same key.
        call("removekey", "{\"key\":\"user\"}");
        assertEquals("false", call("contains", "{\"key\":\"user\"}").get("event").getAsString());
    }

    @Test
    public void anEmptyValueIsAMalformedParam() {
        // An empty value is refused with error code 2 instead of being stored.
        assertEquals(2, call("putvalue", "{\"key\":\"user\",\"value\":\"\"}").getAsJsonObject("error").get("code").getAsInt());
    }
}
