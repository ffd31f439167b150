/*
 * Checks, through PluginBridge, what the device checker plugin answers for emulator, root, mock
 * location, developer mode and attestation, changing the simulated device between calls.
 * Robolectric supplies the application, the package manager and the Build fields. install
 * registers packages and ShadowBuild rewrites Build, so each assertion sees only the state set
 * just before it. Event commands come back as the strings "true" or "false", while attest is
 * judged by the error code in its reply.
 */
package com.rensatec.ethermobilesdk.devicecheckerplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.rensatec.ethermobilesdk.PluginBridge;
import com.rensatec.ethermobilesdk.devicechecker.DeviceChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckerPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The bridge is built once per test instance on the Robolectric application, so packages and
     * settings changed later reach the checker without rebuilding it.
     */
    private final PluginBridge bridge = new PluginBridge(new DeviceCheckerPlugin(new DeviceChecker(app, null)));

    /**
     * Registers a package with the shadow package manager, listing the given permissions as
     * requested ones. With no permissions the varargs array is empty, so only the package name can
     * match.
     */
    private void install(String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void isEmulatorAnswersFromTheBuildFields() throws Exception {
        assertEquals("false", bridge.event("isemulator"));
        // An emulator-style fingerprint is enough to flip the answer, with no package installed.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertEquals("true", bridge.event("isemulator"));
    }

    @Test
    public void isEmulatorFindsAnEmulatorPackagePrefix() throws Exception {
        install("com.bluestacks.home");
        assertEquals("true", bridge.event("isemulator"));
    }

    @Test
    public void isRootedFindsARootApp() throws Exception {
        assertEquals("false", bridge.event("isrooted"));
        // This is the same query as above, so the change from "false" to "true" comes from this
        // package alone.
        install("eu.chainfire.supersu");
        assertEquals("true", bridge.event("isrooted"));
    }

    @Test
    public void isRootedFindsTestKeys() throws Exception {
        ShadowBuild.setTags("test-keys");
        assertEquals("true", bridge.event("isrooted"));
    }

    @Test
    public void mockLocationAppIsFoundByItsPermission() throws Exception {
        // The package name matches no known pattern; only the requested mock-location permission
        // marks it.
        install("com.example.fakegps", "android.permission.ACCESS_MOCK_LOCATION");
        assertEquals("true", bridge.event("ismocklocationappinstalled"));
    }

    @Test
    public void developerModeReadsTheSetting() throws Exception {
        assertEquals("false", bridge.event("isdevelopermodeenabled"));
        // The code reads the key through Settings.Secure, which a device sends on to Settings.Global;
        // Robolectric keeps the two tables apart, so the value goes where the code reads it.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        assertEquals("true", bridge.event("isdevelopermodeenabled"));
    }

    @Test
    public void attestNeedsAnApiKeyAndAnswersMissingPlayServicesAsNotAvailable() throws Exception {
        // A call without apiKey stops with code 2. Adding the key gets past that check and the
        // call then fails with code 3 in this environment.
        assertEquals(2, bridge.call("attest", "{\"nonce\":\"abc\"}").getAsJsonObject("error").get("code").getAsInt());
        JsonObject error = bridge.call("attest", "{\"nonce\":\"abc\",\"apiKey\":\"key\"}").getAsJsonObject("error");
        assertEquals(3, error.get("code").getAsInt());
    }
}
