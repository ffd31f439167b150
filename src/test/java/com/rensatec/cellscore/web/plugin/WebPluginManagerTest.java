package com.rensatec.cellscore.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.rensatec.androidtoolkit.plugin.Plugin;
import com.rensatec.androidtoolkit.plugin.command.PermissionCommand;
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

    private String answer() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mWebView).getLastEvaluatedJavascript();
    }

    @Test
    public void permissionCommandRunsOnceGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        mManager.dispatch("{\"pluginId\":\"Camera\",\"commandId\":\"Shoot\",\"callbackId\":\"1\"}");
        assertEquals("window.postMessage({\"callbackId\":\"1\",\"event\":\"shot\"}, '*');", answer());
    }

    @Test
    public void deniedPermissionIsAnError() {
        mManager.dispatch("{\"pluginId\":\"Camera\",\"commandId\":\"shoot\",\"callbackId\":\"2\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        mActivity.onRequestPermissionsResult(request.requestCode, new String[]{CAMERA}, new int[]{-1});
        assertEquals("window.postMessage({\"callbackId\":\"2\",\"error\":{\"code\":7,\"message\":\"Permission denied\"}}, '*');",
                answer());
    }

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
                }
            };
        }
    }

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
