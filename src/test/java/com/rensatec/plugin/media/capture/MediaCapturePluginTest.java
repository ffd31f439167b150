/*
 * Tests the media capture plugin's picture, audio and video commands through the plugin manager. A
 * FragmentActivity is attached so the commands can start camera, gallery and video intents and
 * request the microphone permission. The tests play the device's part: they answer those intents
 * through the activity shadow, write the bytes a camera or microphone would produce, and then poll
 * for the postMessage answer that carries the call's callback id. Native graphics mode makes
 * bitmaps really compress and decode, so returned pictures can be checked by their size.
 */
package com.rensatec.plugin.media.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.rensatec.FileProviderCache;
import com.rensatec.androidtoolkit.plugin.Plugin;
import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory;
import com.rensatec.cellscore.web.plugin.WebPluginManager;
import com.rensatec.plugin.media.capture.media.MediaRecorderController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaCapturePluginTest {

    private Application mApp;
    private WebView mWebView;
    private WebPluginManager mManager;
    private FragmentActivity mActivity;
    /**
     * Not final because recordedAudioComesBackAsBase64 points call() at its own plugin id.
     */
    private String mPluginId = "MediaCapturePlugin";

    @Before
    public void setUp() throws Exception {
        // FileProviderCache is class-level state, cleared before each test so no entries from an
        // earlier test carry over.
        FileProviderCache.clear();
        mApp = RuntimeEnvironment.getApplication();
        mWebView = new WebView(mApp);
        mManager = new WebPluginManager(mApp, mWebView);
        mManager.register(Collections.<Plugin>singletonList(new MediaCapturePlugin()));
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mManager.setActivity(mActivity);
    }

    /**
     * Dispatches without waiting; answer() or started() does the waiting.
     */
    private void call(String callbackId, String commandId, String params) {
        mManager.dispatch("{\"pluginId\":\"" + mPluginId + "\",\"commandId\":\"" + commandId
                + "\",\"callbackId\":\"" + callbackId + "\",\"params\":" + params + "}");
    }

    /** The answer to the call, waited for: some commands work off the main thread. */
    private JSONObject answer(String callbackId) throws Exception {
        // Polls up to 500 times at 10 ms, idling the main looper, until the last evaluated script
        // mentions this callback id. Only the latest script is looked at, and its JSON runs from
        // the first '{' to the last '}'.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(mWebView).getLastEvaluatedJavascript();
            if (js != null && js.contains("\"callbackId\":\"" + callbackId + "\"")) {
                return new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer to " + callbackId);
    }

    /** The intent the command started for a result (the camera, gallery ... of the device). */
    private Intent started() throws InterruptedException {
        // Polls the same way; getNextStartedActivityForResult consumes the entry, so each started
        // intent is returned once.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowOf(mActivity).getNextStartedActivityForResult();
            if (next != null) {
                return next.intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    /**
     * A blank image of the given size, encoded as JPEG at quality 90, which the tests feed in as
     * picture bytes.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The answer is a Base64 JPEG of the given size. */
    private void assertPicture(String callbackId, int width, int height) throws Exception {
        // NO_WRAP reads Base64 without line breaks. The first two bytes FF D8 are the JPEG
        // start-of-image marker.
        byte[] bytes = Base64.decode(answer(callbackId).getString("event"), Base64.NO_WRAP);
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void galleryPictureComesBackAsBase64Jpeg() throws Exception {
        // a scale type without a scaleRate keeps the picture's size
        call("1", "getpicture", "{\"source\":\"gallery\",\"scaleType\":\"knownSide\"}");
        Intent intent = started();
        // The gallery source opens a get-content intent.
        assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
        Uri uri = Uri.parse("content://gallery/images/1");
        // The content resolver shadow serves the 40x20 JPEG for the URI that the result returns.
        shadowOf(mApp.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg(40, 20)));
        shadowOf(mActivity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Without a scaleRate the picture keeps its 40x20 size.
        assertPicture("1", 40, 20);
    }

    @Test
    public void cameraPictureIsScaledWhateverTheCase() throws Exception {
        // The source and scale type are accepted in mixed case. With scaleRate 10, the 40x20
        // picture comes back as 10x5, keeping its 2:1 ratio.
        call("2", "getpicture", "{\"source\":\"Camera\",\"scaleType\":\"KNOWNSIDE\",\"scaleRate\":10}");
        Intent intent = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        // The camera intent carries a file provider URI for its output file.
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.rensatec.GEMA.fileprovider", output.getAuthority());
        // The plugin has already created the output file in the app's external pictures folder.
        // Writing the JPEG there plays the camera's part, and the result data is null because the
        // picture is in that file.
        File[] photos = mApp.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        Files.write(photos[0].toPath(), jpeg(40, 20));
        shadowOf(mActivity).receiveResult(intent, Activity.RESULT_OK, null);
        assertPicture("2", 10, 5);
    }

    @Test
    public void unknownSourceIsMalformed() throws Exception {
        call("3", "getpicture", "{\"source\":\"scanner\"}");
        // An unknown source answers with error code 2.
        assertEquals(2, answer("3").getJSONObject("error").getInt("code"));
    }

    @Test
    public void cancelledPictureIsCanceled() throws Exception {
        call("4", "getpicture", "{\"source\":\"gallery\"}");
        // The started intent is answered as cancelled, which gives error code 4.
        shadowOf(mActivity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals(4, answer("4").getJSONObject("error").getInt("code"));
    }

    @Test
    public void cancelledCameraPictureLeavesNoPhotoFile() throws Exception {
        call("10", "getpicture", "{\"source\":\"camera\"}");
        Intent intent = started();
        File pictures = mApp.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Starting the camera creates exactly one file before any result arrives.
        assertEquals(1, pictures.listFiles().length);
        shadowOf(mActivity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(4, answer("10").getJSONObject("error").getInt("code"));
        // After the cancel, that file has been removed.
        assertEquals(0, pictures.listFiles().length);
    }

    @Test
    public void deniedMicrophoneIsAnError() throws Exception {
        call("5", "startrecordingaudio", "null");
        ShadowActivity.PermissionsRequest request = null;
        // The permission request may come only after background work, so the loop polls until the
        // shadow records one.
        for (int i = 0; i < 500 && request == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            request = shadowOf(mActivity).getLastRequestedPermission();
        }
        // Only the microphone permission is asked for.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // -1 is PackageManager.PERMISSION_DENIED; with the rationale flag set just above, the
        // expected answer is error code 7.
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals(7, answer("5").getJSONObject("error").getInt("code"));
    }

    @Test
    public void recordedAudioComesBackAsBase64() throws Exception {
        // A second plugin with its own id and a controller the test can reach; switching mPluginId
        // sends the following calls to it.
        MicPlugin plugin = new MicPlugin();
        mManager.register(Collections.<Plugin>singletonList(plugin));
        mPluginId = plugin.getId();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call("6", "startrecordingaudio", "null");
        // Starting must answer without an error.
        assertFalse(answer("6").has("error"));
        // the microphone: the recorder shadow writes nothing into the file
        File file = new File(plugin.mController.getCurrentOutput());
        // The output file lies in a temp folder under the cache directory.
        assertEquals(new File(mApp.getCacheDir(), "temp"), file.getParentFile());
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        call("7", "stoprecordingaudio", "null");
        // The bytes 1, 2, 3 form the bits 000000 010000 001000 000011, which Base64 maps to A, Q,
        // I, D.
        assertEquals("AQID", answer("7").getString("event"));
    }

    @Test
    public void stopWithoutStartIsAnError() throws Exception {
        call("8", "stoprecordingaudio", "null");
        // Stopping while nothing is recording answers with error code 600.
        assertEquals(600, answer("8").getJSONObject("error").getInt("code"));
    }

    @Test
    public void failedStartLeavesTheRecorderReady() {
        // A recorder whose first prepare throws and whose later prepares go through to the real
        // one.
        MediaRecorder recorder = new MediaRecorder() {
            private boolean mFailed;

            @Override
            public void prepare() throws IOException {
                if (!mFailed) {
                    mFailed = true;
                    throw new IOException("microphone busy");
                }
                super.prepare();
            }
        };
        MediaRecorderController controller = new MediaRecorderController(recorder);
        // The failed start returns false and the second start returns true, so the failure did not
        // leave the controller unable to start.
        assertFalse(controller.start(mApp.getCacheDir()));
        assertTrue(controller.start(mApp.getCacheDir()));
    }

    @Test
    public void videoComesBackAsAPath() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call("9", "getvideo", "null");
        Intent intent = started();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, intent.getAction());
        // The result carries no data. The answer is the path of a file under a Movies folder,
        // named video_temp_file_ with an .mp4 ending.
        shadowOf(mActivity).receiveResult(intent, Activity.RESULT_OK, null);
        String path = answer("9").getString("event");
        assertTrue(path, path.matches(".*/Movies/video_temp_file_.*\\.mp4"));
    }

    /** The media capture commands with a recorder controller the test can see. */
    private static class MicPlugin extends Plugin {
        /**
         * Visible to the test so it can read the recorder's current output path.
         */
        final MediaRecorderController mController = new MediaRecorderController(new MediaRecorder());

        @Override
        public String getId() {
            return "Mic";
        }

        @Override
        public CommandFactory createCommandFactory() {
            // The factory gets the same controller, so the commands and the test share one
            // recorder.
            return new MediaCaptureCommandFactory(mController);
        }
    }
}
