/*
 * Drives the device info plugin through PluginBridge against Robolectric's simulated services:
 * connectivity capabilities, an activity's view for screen metrics, registered file system stats
 * and the install-sources permission. Each command is sent with the literal params "null". Its
 * answer is read from the event member, or from error when the command cannot answer. Screen
 * dimensions need an activity set on the bridge first.
 */
package com.rensatec.ethermobilesdk.deviceinfo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.text.format.Formatter;

import com.google.gson.JsonObject;
import com.rensatec.ethermobilesdk.PluginBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PluginBridge bridge = new PluginBridge(new DeviceInfoPlugin());

    /**
     * Params are sent as the JSON literal null because these commands take none; the reply's event
     * member holds the result object.
     */
    private JsonObject event(String command) throws Exception {
        return bridge.call(command, "null").getAsJsonObject("event");
    }

    @Test
    public void networkTypeIsWifiWithWifiTransport() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are tied to the active network, which is the network the plugin is
        // expected to query.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        JsonObject info = event("getnetworktype");
        assertEquals("WIFI", info.getAsJsonObject("networkConnection").get("name").getAsString());
        assertTrue(info.get("isConnected").getAsBoolean());
    }

    @Test
    public void screenDimensionsNeedTheActivityView() throws Exception {
        // Before setActivity there is no view to measure, so the command answers error code 3.
        assertEquals(3, bridge.call("getscreendimensions", "null").getAsJsonObject("error").get("code").getAsInt());
        bridge.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        JsonObject screen = event("getscreendimensions");
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, screen.get("width").getAsInt());
        // Robolectric's default display density is mdpi, so the scale factor comes back as that
        // plain density name.
        assertEquals("mdpi", screen.get("scaleFactor").getAsString());
    }

    @Test
    public void storageAvailableIsTheAvailableSpaceNotTheUsedOne() throws Exception {
        // The arguments are total, free and available blocks, and ShadowStatFs counts 4096-byte
        // blocks. Free space is therefore 60 × 4096 = 245760 bytes, and internal available is 40 ×
        // 4096 = 163840.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 60, 40);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 200, 150, 120);
        JsonObject storage = event("getstorage");
        // freeSpace takes the data directory's free blocks, while the two available fields take
        // available blocks. All are formatted with Formatter, so the strings match the device
        // locale.
        assertEquals(Formatter.formatFileSize(app, 60 * 4096L), storage.get("freeSpace").getAsString());
        assertEquals(Formatter.formatFileSize(app, 40 * 4096L), storage.get("internalAvailable").getAsString());
        assertEquals(Formatter.formatFileSize(app, 120 * 4096L), storage.get("externalAvailable").getAsString());
    }

    @Test
    public void unknownSourcesFollowsInstallPermission() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("true", bridge.call("isunknownsourcesenabled", "null").get("event").getAsString());
    }
}
