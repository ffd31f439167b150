/*
 * Sends getuid messages through a WebPluginManager bound to a Robolectric WebView, and reads each
 * answer back from the JavaScript the manager evaluates. start clears AndroidUID's static init
 * flag and then rebuilds the manager and plugin, mimicking a fresh process. setUp runs it once,
 * and a test may run it again to check that the id persists. Permission outcomes come from
 * granting or denying storage write on the shadow application, and a denial is delivered by hand
 * to the fragment that asks for it.
 */
package com.rensatec.ethermobilesdk.deviceuidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensatec.cellscore.web.plugin.WebPluginManager;
import com.rensatec.ethermobilesdk.deviceuid.AndroidUID;
import com.rensatec.ethermobilesdk.deviceuid.UIDApi;
import com.rensatec.ethermobilesdk.deviceuid.UIDApiConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceUIDPluginTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    private final WebView webView = new WebView(app);
    private FragmentActivity activity;
    private WebPluginManager manager;

    @Before
    public void setUp() throws Exception {
        // A FragmentActivity is used because the permission request runs through a fragment on its
        // support fragment manager.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        start();
    }

    /** What the app does on start: a new process, whose AndroidUID is not yet initialized. */
    private void start() throws Exception {
        // isInit is static, so it is reset by reflection with a null target. Without this reset,
        // AndroidUID would count as already initialized on a second start.
        Field isInit = AndroidUID.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.setBoolean(null, false);
        manager = new WebPluginManager(app, webView);
        manager.register(Collections.singletonList(
                new DeviceUIDPlugin(new UIDApi(new UIDApiConfig(null, true)).createClient(app))));
        manager.setActivity(activity);
    }

    private JsonObject call(String params) {
        // The callback id is always c, so answer only ever reads the latest reply.
        manager.dispatch("{\"pluginId\":\"DeviceUID\",\"commandId\":\"getuid\",\"callbackId\":\"c\",\"params\":" + params + "}");
        return answer();
    }

    private JsonObject answer() {
        // Replies are posted to the main looper; idling it runs them, so the script has been
        // evaluated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // Strips the window.postMessage( prefix and the trailing , '*') so that only the JSON
        // message remains.
        return JsonParser.parseString(script.substring("window.postMessage(".length(), script.lastIndexOf(", '*')"))).getAsJsonObject();
    }

    @Test
    public void getuidAnswersTheSameIdOnEveryCallAndAfterARestart() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        String uid = call("{\"shortened\":false}").get("event").getAsString();
        // The full id is 128 uppercase hex characters; the id is passed as the assertion message
        // so a failure shows it.
        assertTrue(uid, uid.matches("[0-9A-F]{128}"));
        assertEquals(uid, call("{\"shortened\":false}").get("event").getAsString());
        // The shortened form is the first 32 characters of the full id.
        assertEquals(uid.substring(0, 32), call("{\"shortened\":true}").get("event").getAsString());

        // After the simulated restart the same id must come back, so it has to be read from
        // persistent storage.
        start();
        assertEquals(uid, call("{\"shortened\":false}").get("event").getAsString());
    }

    @Test
    public void permissionDeniedForeverAnswersItsError() {
        shadowOf(app).denyPermissions(WRITE);
        manager.dispatch("{\"pluginId\":\"DeviceUID\",\"commandId\":\"getuid\",\"callbackId\":\"c\",\"params\":{\"shortened\":false}}");
        shadowOf(Looper.getMainLooper()).idle();
        // The only fragment present is the one the plugin added to request the permission.
        Fragment asking = activity.getSupportFragmentManager().getFragments().get(0);
        // Robolectric shows no dialog, so the denial is handed to the fragment directly, with
        // request code 0.
        asking.onRequestPermissionsResult(0, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        JsonObject error = answer().getAsJsonObject("error");
        assertEquals(5, error.get("code").getAsInt());
        assertEquals("Permission denied forever", error.get("message").getAsString());
    }
}
