/*
 * Builds an AnalyticsAppLifecycle by hand with a five-minute timeout, a clock the test controls,
 * and a cookie cleaner limited to the cookie named session. It then moves the process lifecycle
 * between CREATED and STARTED to act out leaving the app and coming back.
 */
package com.rensatec.GEMA.dm.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.rensatec.GEMA.RecordingWebView;
import com.rensatec.cellscore.app.ComponentManager;
import com.rensatec.cellscore.web.WebController;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The inactivity timeout App.onLoginSuccess watches, with the test's own cookie names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class InactivityTimeoutTest {
    private static final String URL = "https://bank.example/";
    /**
     * Fake clock in milliseconds; background() is the only code that moves it.
     */
    private long now = 1_000_000L;

    private void background(LifecycleRegistry process, long minutes) {
        // Stopping, advancing the clock and starting again, in that order, puts the elapsed time
        // between the stop and the start that the watch observes.
        process.setCurrentState(Lifecycle.State.CREATED);
        now += TimeUnit.MINUTES.toMillis(minutes);
        process.setCurrentState(Lifecycle.State.STARTED);
    }

    @Test
    public void returnAfterTheTimeoutClearsTheNamedCookiesAndTellsThePage() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(URL, "session=abc");
        cookies.setCookie(URL, "keep=a=b=");
        AnalyticsAppLifecycle watch = new AnalyticsAppLifecycle(new Pair<>(5L, TimeUnit.MINUTES),
                new TimeProvider() {
                    @Override public long getCurrentTime() { return now; }
                },
                new CleanCookiesUseCase(new CookiesProvider(cookies, URL, Collections.singletonList("session")),
                        (WebController) ComponentManager.get(WebController.ID)));
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The process is started before the observer is added, so the watch has seen a start
        // before the first background.
        process.setCurrentState(Lifecycle.State.STARTED);
        process.addObserver(watch);
        RecordingWebView.SENT.clear();

        // Four minutes away is under the timeout, so session survives.
        background(process, 4);
        assertTrue(cookies.getCookie(URL).contains("session=abc"));
        background(process, 5);
        // ProcessLifecycleOwner is process-wide, so the watch is removed before later tests reuse
        // that lifecycle.
        process.removeObserver(watch);
        // Only session is cleared; keep survives with its value a=b= whole.
        assertEquals("keep=a=b=", cookies.getCookie(URL));
        assertTrue(String.join("\n", RecordingWebView.SENT).contains("\"channel\":\"global_native_inactivity_timeout\""));
    }
}
