package com.rensatec.GEMA;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.Config;

/**
 * The start command (not a test of a job): starts App and HomeActivity under Robolectric, posts each
 * line of the file given by -Dmessages to the page bridge and prints what the native side sends the page.
 * mvn -q test -Dtest=AppStart -Dquiet=false -Dmessages=FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        RecordingWebView.SENT.clear();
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
            RecordingWebView.post(webView, line);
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
