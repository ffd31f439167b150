/*
 * Drives WebPluginManager with JSON command messages for a test Camera plugin and checks the
 * script it evaluates in the WebView in reply. Each reply is a window.postMessage carrying the
 * message's callbackId and either an event or an error, read with answer() after the main looper
 * is drained. The shoot command needs the camera permission, and pick starts an activity for a
 * result. setUp registers the plugin and sets a FragmentActivity before any dispatch, because
 * permission requests and activity results go through that activity.
 */
package com.rensatec.cellscore.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.rensatec.androidtoolkit.plugin.Plugin;
import com.rensatec.androidtoolkit.plugin.activity.ActivityResultListener;
import com.rensatec.androidtoolkit.plugin.activity.ActivityResultRequest;
import com.rensatec.androidtoolkit.plugin.command.AbstractCommand;
import com.rensatec.androidtoolkit.plugin.command.PermissionCommand;
import com.rensatec.androidtoolkit.plugin.command.callback.CommandCallback;
import com.rensatec.androidtoolkit.plugin.response.Errors;
import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebPluginManagerTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    private WebView mWebView;
    private WebPluginManager mManager;
    private FragmentActivity mActivity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        mWebView = new WebView(app);
        mManager = new WebPluginManager(app, mWebView);
        mManager.register(Collections.<Plugin>singletonList(new CameraPlugin()));
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mManager.setActivity(mActivity);
    }

    /**
     * Drains the main looper so posted callbacks run, then returns the last script the WebView
     * evaluated, or null if there is none.
     */
    private String answer() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mWebView).getLastEvaluatedJavascript();
    }

    @Test
    public void permissionCommandRunsOnceGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The command id Shoot differs in case from the registered shoot, yet the shot event is
        // expected, so the command lookup is expected to ignore case.
        mManager.dispatch("{\"pluginId\":\"Camera\",\"commandId\":\"Shoot\",\"callbackId\":\"1\"}");
        assertEquals("window.postMessage({\"callbackId\":\"1\",\"event\":\"shot\"}, '*');", answer());
    }

    @Test
    public void deniedPermissionIsAnError() {
        // No permission is granted here, so the dispatch leads to a permission request that the
        // test answers by hand.
        mManager.dispatch("{\"pluginId\":\"Camera\",\"commandId\":\"shoot\",\"callbackId\":\"2\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        // Here the rationale is set to show. The next test leaves it unset, and both expect the
        // same error reply with code 7.
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // The value -1 is PackageManager.PERMISSION_DENIED.
        mActivity.onRequestPermissionsResult(request.requestCode, new String[]{CAMERA}, new int[]{-1});
        assertEquals("window.postMessage({\"callbackId\":\"2\",\"error\":{\"code\":7,\"message\":\"Permission denied\"}}, '*');",
                answer());
    }

    @Test
    public void permissionDeniedForeverIsAnError() {
        mManager.dispatch("{\"pluginId\":\"Camera\",\"commandId\":\"shoot\",\"callbackId\":\"4\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        mActivity.onRequestPermissionsResult(request.requestCode, new String[]{CAMERA}, new int[]{-1});
        assertEquals("window.postMessage({\"callbackId\":\"4\",\"error\":{\"code\":7,\"message\":\"Permission denied\"}}, '*');",
                answer());
    }

    @Test
    public void activityResultReachesTheCommand() {
        mManager.dispatch("{\"pluginId\":\"Camera\",\"commandId\":\"pick\",\"callbackId\":\"3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The command's GET_CONTENT request shows up as the activity's next intent started for a
        // result. Feeding it back with RESULT_OK and a data URI should reach
        // PickCommand.onSuccess.
        Intent started = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertEquals("window.postMessage({\"callbackId\":\"3\",\"event\":\"content://x/1\"}, '*');", answer());
    }

    /**
     * Keeps the callback from execute so the later result methods can answer under the same
     * callbackId. On success it sends the result's data URI as the event, and on cancel it sends
     * the canceled error.
     */
    private static class PickCommand extends AbstractCommand<Void> implements ActivityResultListener {
        private CommandCallback mCallback;

        PickCommand() {
            super(Void.class);
        }

        @Override
        public void execute(Void params, CommandCallback callback) {
            mCallback = callback;
            requestActivityResult(ActivityResultRequest.create().action(Intent.ACTION_GET_CONTENT).listener(this), callback);
        }

        @Override
        public void onSuccess(Intent data) {
            mCallback.sendEvent(data.getDataString());
        }

        @Override
        public void onCancel() {
            mCallback.sendError(Errors.ErrorCanceled);
        }
    }

    /**
     * Plugin registered under the id Camera. Its factory maps shoot to ShootCommand and pick to
     * PickCommand, and each constructor reference makes a new command per call.
     */
    private static class CameraPlugin extends Plugin {
        @Override
        public String getId() {
            return "Camera";
        }

        @Override
        public CommandFactory createCommandFactory() {
            return new CommandFactory() {
                {
                    addCommandProvider("shoot", ShootCommand::new);
                    addCommandProvider("pick", PickCommand::new);
                }
            };
        }
    }

    /**
     * Passes the camera permission to PermissionCommand, and the tests expect
     * executeWithPermissionsGranted to run only once the permission is held. The event is sent
     * through the inherited mCommandCallback.
     */
    private static class ShootCommand extends PermissionCommand<Void> {
        ShootCommand() {
            super(Void.class, new String[]{CAMERA});
        }

        @Override
        protected void executeWithPermissionsGranted() {
            mCommandCallback.sendEvent("shot");
        }
    }
}
