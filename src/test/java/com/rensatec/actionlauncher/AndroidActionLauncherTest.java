/*
 * Checks, under Robolectric, that the launcher turns each request into the intent the activity
 * then starts: dialing, launching an app with extras, the market, maps, app settings, sharing a
 * Base64 file and viewing a URL. Each test calls a launcher method and then pops the started
 * intent with next(), so the assertions rely on each launch starting one activity, read back in
 * call order. setUp clears FileProviderCache before building a fresh activity and launcher, so
 * every test starts from the same empty cache.
 */
package com.rensatec.actionlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.rensatec.actionlauncher.converter.ConvertersKt;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import com.rensatec.FileProviderCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidActionLauncherTest {
    private Activity activity;
    private AndroidActionLauncher launcher;

    @Before
    public void setUp() throws Exception {
        FileProviderCache.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher is built from the activity and the default converter configuration for that
        // activity, and every test in the class goes through this one instance.
        launcher = new AndroidActionLauncher(activity, ConvertersKt.defaultConfig(activity));
    }

    /**
     * Returns and removes the oldest intent the activity started that has not been read yet. It
     * returns null when nothing was started, which the last test relies on.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchesDialerAppMarketMapsAndSettings() {
        assertTrue(launcher.launchDialer("600100200"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:600100200", dial.getDataString());

        // The extra is passed as one map with name and value keys. It is expected to become a
        // string extra named from, and the launched component is expected to be the home activity
        // of the app's own package.
        assertTrue(launcher.launchApp(activity.getPackageName(), new Object[] {Map.of("name", "from", "value", "gema")}));
        Intent app = next();
        assertEquals("com.rensatec.GEMA.module.splash.HomeActivity", app.getComponent().getClassName());
        assertEquals("gema", app.getStringExtra("from"));

        // The return value of launchMarket is not checked here; only the market details URI of the
        // started intent is.
        launcher.launchMarket("com.example.app");
        assertEquals("market://details?id=com.example.app", next().getDataString());

        // the zoom is clamped to the geo URI's levels
        assertTrue(launcher.launchMaps(40.4, -3.7, 30));
        // The requested zoom of 30 is expected to come out as z=21 in the URI.
        assertEquals("geo:40.4,-3.7?z=21", next().getDataString());

        assertTrue(launcher.launchSettings("com.example.app"));
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.app", settings.getDataString());
    }

    @Test
    public void sharesABase64FileThroughTheFileProvider() throws Exception {
        // Registers txt for text/plain in the shadowed MimeTypeMap, so an extension can be found
        // for the MIME type and the cached file can end in .txt as asserted below.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        String base64 = Base64.encodeToString("hello".getBytes(), Base64.DEFAULT);

        // The share is expected to arrive wrapped in a chooser titled Share with. The inner SEND
        // intent carries the type, a read-grant flag and a content URI with the app's file
        // provider authority.
        assertTrue(launcher.launchShare(new SharedValue.File("text/plain", base64)));
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Masks the flags so only the read-grant bit is compared; other flags may also be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.rensatec.GEMA.fileprovider", stream.getAuthority());
        assertTrue(stream.getLastPathSegment().endsWith(".txt"));
        // The URI's last path segment is treated as a file name in the cache directory, and that
        // file's bytes must read back as the original text.
        File file = new File(activity.getCacheDir(), stream.getLastPathSegment());
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void viewsAUrlThroughAChooser() {
        // Like sharing, viewing is expected to go through a chooser, titled Open with here, which
        // wraps a plain ACTION_VIEW on the same URL.
        assertTrue(launcher.launchView(new ViewValue.Url("https://example.com/doc")));
        Intent chooser = next();
        assertEquals("Open with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/doc", view.getDataString());
    }

    @Test
    public void anAppWithoutLauncherEntryIsNotLaunched() {
        // A package that has no launcher entry yields false and starts nothing, so next() returns
        // null.
        assertFalse(launcher.launchApp("com.example.missing", new Object[0]));
        assertNull(next());
    }
}
