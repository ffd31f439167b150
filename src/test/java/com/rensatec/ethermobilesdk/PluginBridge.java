/*
 * Sends one command to one registered plugin as a JSON message through WebPluginManager.dispatch
 * and parses the postMessage script the WebView evaluates in reply. Each call takes a new callback
 * id from a counter, and the reply is matched to its call by that id rather than by being the
 * latest script.
 */
package com.rensatec.ethermobilesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensatec.androidtoolkit.plugin.Plugin;
import com.rensatec.cellscore.web.plugin.WebPluginManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Calls one plugin the way the page does, through WebPluginManager.dispatch, and reads the answer.
 */
public class PluginBridge {

    private final WebView webView = new WebView(RuntimeEnvironment.getApplication());
    private final WebPluginManager manager = new WebPluginManager(RuntimeEnvironment.getApplication(), webView);
    private final String pluginId;
    /**
     * Counter for callback ids. It starts at 0, so the first call uses 1.
     */
    private int callbackId;

    public PluginBridge(Plugin plugin) {
        pluginId = plugin.getId();
        manager.register(Collections.singletonList(plugin));
    }

    public void setActivity(Activity activity) {
        manager.setActivity(activity);
    }

    /** The answer object {callbackId, event} or {callbackId, error}, waiting for a background command. */
    public JsonObject call(String command, String params) throws InterruptedException {
        String id = String.valueOf(++callbackId);
        // params is spliced in as raw JSON text, so callers pass a JSON literal such as null or an
        // object.
        manager.dispatch("{\"pluginId\":\"" + pluginId + "\",\"commandId\":\"" + command
                + "\",\"callbackId\":\"" + id + "\",\"params\":" + params + "}");
        String script = null;
        // Polls up to 200 times, draining the main looper and sleeping 25 ms after each miss, so a
        // command that answers from another thread has about 5 seconds (200 × 25 ms) to reply.
        for (int i = 0; i < 200 && (script == null || !script.contains("\"callbackId\":\"" + id + "\"")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script == null || !script.contains("\"callbackId\":\"" + id + "\"")) {
                Thread.sleep(25);
            }
        }
        // Strips the window.postMessage( prefix and the trailing , '*') to leave the JSON object.
        return JsonParser.parseString(script.substring("window.postMessage(".length(), script.lastIndexOf(", '*')")))
                .getAsJsonObject();
    }

    /**
     * Sends the command with null params and returns the reply's event field as a string.
     */
    public String event(String command) throws InterruptedException {
        return call(command, "null").get("event").getAsString();
    }
}
