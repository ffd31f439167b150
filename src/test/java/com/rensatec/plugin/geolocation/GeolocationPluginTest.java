/*
 * Exercises the geolocation plugin through the plugin manager, with Robolectric's shadow location
 * service, geocoder and permission state in place of the device. Commands go in as JSON, and
 * answers are read back as postMessage scripts from the WebView. Some commands answer later or
 * several times, so answer() remembers the last script it returned and reports only a new one. A
 * FragmentActivity is attached to the manager so that permission requests and their results have
 * an activity to go through.
 */
package com.rensatec.plugin.geolocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensatec.androidtoolkit.plugin.Plugin;
import com.rensatec.cellscore.web.plugin.WebPluginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GeolocationPluginTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    private final Application app = RuntimeEnvironment.getApplication();
    private final WebView webView = new WebView(app);
    private final WebPluginManager manager = new WebPluginManager(app, webView);
    /**
     * setup() takes the activity through its creation lifecycle so it is ready to request
     * permissions.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private ShadowLocationManager locations;
    private String seen;

    @Before
    public void setUp() {
        manager.register(Collections.<Plugin>singletonList(new GeolocationPlugin()));
        manager.setActivity(activity);
        locations = shadowOf(app.getSystemService(LocationManager.class));
    }

    /**
     * The callback id repeats the command name, so an answer can be tied back to the command that
     * caused it.
     */
    private JsonObject call(String command, String params) throws InterruptedException {
        manager.dispatch("{\"pluginId\":\"GeolocationPlugin\",\"commandId\":\"" + command
                + "\",\"callbackId\":\"" + command + "\",\"params\":" + params + "}");
        return answer();
    }

    /** The next new answer to the page, or null when none comes. */
    private JsonObject answer() throws InterruptedException {
        // Polls up to 50 times at 20 ms, about one second in all, idling the main looper each
        // time. A script equal to the last one returned counts as nothing new, and returning null
        // after the wait is how tests assert that no answer came.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != null && !script.equals(seen)) {
                seen = script;
                return JsonParser.parseString(script.substring("window.postMessage(".length(),
                        script.lastIndexOf(", '*')"))).getAsJsonObject();
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * A GPS fix at the given coordinates, stamped with the current time.
     */
    private Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void getCurrentPositionAnswersTheDeviceFix() throws Exception {
        shadowOf(app).grantPermissions(FINE, COARSE);
        // The fix is simulated before the call, so the shadow already holds a location when the
        // plugin asks.
        locations.simulateLocation(fix(40.4168, -3.7038));
        JsonObject event = call("getcurrentposition", "null").getAsJsonObject("event");
        assertEquals(40.4168, event.get("latitude").getAsDouble(), 0);
        assertEquals(-3.7038, event.get("longitude").getAsDouble(), 0);
    }

    @Test
    public void getCurrentPositionWithoutFixOrProviderAnswersLocationDisabled() throws Exception {
        shadowOf(app).grantPermissions(FINE, COARSE);
        // With the location service disabled and no fix simulated, the expected answer is an error
        // with code 503.
        locations.setLocationEnabled(false);
        assertEquals(503, call("getcurrentposition", "null").getAsJsonObject("error").get("code").getAsInt());
    }

    @Test
    public void watchLocationSendsEachFixUntilCleared() throws Exception {
        shadowOf(app).grantPermissions(FINE, COARSE);
        // Starting a watch sends nothing back at once; each later simulated fix produces its own
        // event.
        assertEquals(null, call("watchlocation", "null"));
        locations.simulateLocation(fix(1, 2));
        assertEquals(1, answer().getAsJsonObject("event").get("latitude").getAsDouble(), 0);
        locations.simulateLocation(fix(3, 4));
        assertEquals(3, answer().getAsJsonObject("event").get("latitude").getAsDouble(), 0);
        // Clearing the watch answers under its own callback id, and after that a new fix must
        // produce no answer within the wait.
        assertEquals("clearwatchlocation", call("clearwatchlocation", "null").get("callbackId").getAsString());
        locations.simulateLocation(fix(5, 6));
        assertEquals(null, answer());
    }

    @Test
    public void addressAndLocationConvertBothWays() throws Exception {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Calle Mayor 1");
        address.setAddressLine(1, "Madrid");
        address.setLatitude(40.415);
        address.setLongitude(-3.707);
        // The geocoder shadow returns this one address for lookups, so the conversions in both
        // directions below resolve to it.
        shadowOf(GeolocationInjector.INSTANCE.getGeocoder()).setFromLocation(Collections.singletonList(address));
        // The two address lines are joined with ", " into a single string.
        assertEquals("Calle Mayor 1, Madrid", call("getaddressfromlocation",
                "{\"latitude\":40.415,\"longitude\":-3.707}").get("event").getAsString());
        // A lookup by name answers the latitude and longitude stored on the address.
        JsonObject event = call("getlocationfromaddress", "{\"address\":\"Calle Mayor 1\"}").getAsJsonObject("event");
        assertEquals(40.415, event.get("latitude").getAsDouble(), 0);
        assertEquals(-3.707, event.get("longitude").getAsDouble(), 0);
    }

    @Test
    public void deniedPermissionAnswersPermissionDenied() throws Exception {
        // The rationale flags for both location permissions are set before the request is made.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
        // The permission command answers nothing until the activity delivers the result below.
        assertEquals(null, call("getlocationpermission", "null"));
        // The result reuses the request code of the last request the shadow recorded, with both
        // permissions denied, and must produce error code 7.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {FINE, COARSE}, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(7, answer().getAsJsonObject("error").get("code").getAsInt());
    }

    @Test
    public void promptForLocationServiceWithoutPlayServicesAnswersNotAvailable() throws Exception {
        // The test environment has no Play Services, and the prompt command is expected to answer
        // with error code 3.
        assertEquals(3, call("promptforlocationservice", "null").getAsJsonObject("error").get("code").getAsInt());
    }
}
