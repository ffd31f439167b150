/*
 * Robolectric tests that call SocialSharing.share on a freshly built Activity and then read back
 * the chooser intent it started. setUp clears FileProviderCache and builds the activity before
 * every test, and shared() pops the started chooser and returns the intent wrapped inside it. The
 * cases cover raw Base64 content written under the cache's share folder and sent as a content URI,
 * a URL sent as plain text, a res source that throws, and a filename that climbs out of the share
 * folder, which throws IOException before any activity starts.
 */
package com.rensatec.socialsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.rensatec.socialsharing.model.ShareData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import com.rensatec.FileProviderCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialSharingTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        FileProviderCache.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent shared() {
        // Robolectric removes and returns the oldest recorded start, or null when there is none,
        // so the test sees the first intent that share started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Intent.createChooser places the real send intent under EXTRA_INTENT, and that inner
        // intent is what the assertions inspect.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void rawContentIsWrittenToTheShareCacheAndSharedByTheFileProvider() throws Exception {
        String base64 = Base64.encodeToString("hello".getBytes(), Base64.DEFAULT);
        new SocialSharing().share(activity, "Share",
                ShareData.fromMap(Map.of("source", "raw", "content", base64, "filename", "note.txt")));

        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The expected URI is the provider authority, then cache/share, then the given filename,
        // which matches the file checked below under getCacheDir()/share.
        assertEquals("content://com.rensatec.GEMA.fileprovider/cache/share/note.txt", stream.toString());
        File file = new File(activity.getCacheDir(), "share/note.txt");
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void urlIsSharedAsPlainText() throws Exception {
        new SocialSharing().share(activity, "Share",
                ShareData.fromMap(Map.of("source", "url", "content", "https://example.com")));

        Intent send = shared();
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void resourcesCannotBeShared() {
        ShareData res = ShareData.fromMap(Map.of("source", "res", "filename", "logo.png"));
        assertThrows(UnsupportedOperationException.class, () -> new SocialSharing().share(activity, "Share", res));
    }

    @Test
    public void aRawFilenameOutsideTheShareFolderIsRefused() {
        ShareData raw = ShareData.fromMap(Map.of("source", "raw", "content", "aGk=", "filename", "../escape.txt"));
        assertThrows(IOException.class, () -> new SocialSharing().share(activity, "Share", raw));
        // No chooser was recorded, so the filename is refused before anything is shared.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
