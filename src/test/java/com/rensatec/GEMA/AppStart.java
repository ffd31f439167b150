package com.rensatec.GEMA;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.rensatec.GEMA.module.splash.HomeActivity;
import com.rensatec.cellscore.app.ComponentManager;
import com.rensatec.cellscore.web.WebController;

import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command (not a test of a job): starts App and HomeActivity under Robolectric, posts each
 * line of the file given by -Dmessages to the page bridge (a plugin call, with "pluginId", to NativePluginBridge;
 * any other message to NativeBridge) and prints what the native side sends the page. The app's permissions are
 * granted, as a user would on the first requests.
 * mvn -q test -Dtest=AppStart -Dquiet=false -Dmessages=FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        RecordingWebView.SENT.clear();
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView webView = ((WebController) ComponentManager.get(WebController.ID)).getWebView();
        print();
        String file = System.getProperty("messages");
        Path path = file == null ? null : Paths.get(file);
        // Maven runs the tests in app/: a relative path is taken from the project root.
        if (path != null && !path.isAbsolute() && !Files.exists(path)) path = Paths.get("..", file);
        List<String> lines = path == null ? Collections.emptyList() : Files.readAllLines(path);
        for (String line : lines) {
            if (line.trim().isEmpty()) continue;
            System.out.println("page -> " + line);
            RecordingWebView.post(webView, line.contains("\"pluginId\"") ? "NativePluginBridge" : "NativeBridge", line);
            // plugin commands may answer from a worker thread
            for (int i = 0; i < 50 && RecordingWebView.SENT.isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            print();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("home: splash " + (home.findViewById(R.id.splash).getVisibility() == View.VISIBLE ? "shown" : "gone")
                + ", web " + (home.findViewById(R.id.web).getAlpha() == 1f ? "shown" : "hidden"));
    }

    private static void print() {
        for (String sent : RecordingWebView.SENT) System.out.println("page <- " + sent);
        RecordingWebView.SENT.clear();
    }
}
