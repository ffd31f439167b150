/*
 * Drives HomeActivity under Robolectric the way the page would. Messages go in through
 * RecordingWebView.post on the web view that WebController holds, and whatever the native side
 * sends back is read from the static RecordingWebView.SENT list. SENT is shared by every test in
 * the process, so start clears it before the activity is built. sent() clears it again after each
 * read, so each check sees only what followed the previous read. Timed steps run by idling or
 * advancing the main looper.
 */
package com.rensatec.GEMA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.rensatec.GEMA.module.splash.HomeActivity;
import com.rensatec.cells.component.kit.common.ReactiveComponent;
import com.rensatec.cells.component.kit.model.ActionSpec;
import com.rensatec.component.ay.catalyst.Catalyst;
import com.rensatec.cellscore.app.ComponentManager;
import com.rensatec.cellscore.web.WebController;
import com.rensatec.localstorage.LocalStorage;
import com.rensatec.localstorage.storage.Storage;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The flows HomePageReaction and WebController set out, from App's start through HomeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class HomeFlowsTest {
    private ActivityController<HomeActivity> home;
    private WebView webView;

    @Before
    public void start() {
        RecordingWebView.SENT.clear();
        // setup() takes the activity through create, start and resume, so messages sent while
        // starting, such as the resume channel, are already in SENT.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        webView = ((WebController) ComponentManager.get(WebController.ID)).getWebView();
    }

    private String sent() {
        String all = String.join("\n", RecordingWebView.SENT);
        RecordingWebView.SENT.clear();
        return all;
    }

    @Test
    public void bridgeReadyNavigatesThePageToSplash() throws Exception {
        // Drops what start produced, so the check sees only the answer to bridgeReady.
        sent();
        RecordingWebView.post(webView, "{\"operation\":\"bridgeReady\"}");
        assertTrue(sent().contains("{\"eventName\":\"nav\",\"data\":{\"page\":\"splash\"}}"));
    }

    @Test
    public void loginPageLoadedShowsTheWebAndOtherRoutesDoNot() throws Exception {
        View splash = home.get().findViewById(R.id.splash);
        RecordingWebView.post(webView, "{\"operation\":\"pageLoaded\",\"route\":\"splash\"}");
        // Advancing the looper clock by one second lets delayed work run. The splash route alone
        // leaves the splash shown, while the login route hides it and makes the web view fully
        // opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, splash.getVisibility());
        RecordingWebView.post(webView, "{\"operation\":\"pageLoaded\",\"route\":\"login\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(1f, home.get().findViewById(R.id.web).getAlpha(), 0f);
        assertTrue(home.get().getPageLoaded());
    }

    @Test
    public void resumeBackAndPauseReachThePageAsChannels() {
        assertTrue(sent().contains("\"channel\":\"ch_native_app_resume\""));
        // Back press and pause each post work to the main looper, so the looper is idled before
        // SENT is read.
        home.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent().contains("\"channel\":\"ch_back_button_android\""));
        home.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent().contains("\"channel\":\"ch_native_app_pause\""));
    }

    @Test
    public void loginSuccessChannelStartsTheInactivityWatch() throws Exception {
        // The process lifecycle is a LifecycleRegistry, whose observer count shows that handling
        // ch_login_success adds exactly one observer.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int observers = process.getObserverCount();
        RecordingWebView.post(webView, "{\"operation\":\"publish\",\"channel\":\"ch_login_success\",\"value\":{\"user\":\"ana\"}}");
        assertEquals(observers + 1, process.getObserverCount());
    }

    @Test
    public void notificationTapReachesThePageOnceItIsLoaded() throws Exception {
        Intent tap = new Intent().putExtra("isNotification", true).putExtra("notificationData", "{\"offer\":7}").putExtra("id", 3);
        // The tap arrives before any pageLoaded, so nothing is sent yet. Its notificationData is
        // held and sent as the channel value once the login route loads.
        home.newIntent(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!sent().contains("ch_native_app_notification_config"));
        RecordingWebView.post(webView, "{\"operation\":\"pageLoaded\",\"route\":\"login\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sent().contains("{\"channel\":\"ch_native_app_notification_config\",\"value\":{\"offer\":7}}"));
    }

    @Test
    public void locationAccuracyAnswerIsStored() throws Exception {
        Storage storage = LocalStorage.INSTANCE.getStorage();
        // Clearing the stored value first makes the wait below end only on a fresh answer.
        storage.set("geolocationServicesPrecision", (String) null, false);
        home.pause().resume();
        // Play services answers from its own thread
        for (int i = 0; i < 100 && storage.getString("geolocationServicesPrecision", null, false) == null; i++) {
            // Each round waits 100 ms and then idles the looper, for at most 100 rounds, about ten
            // seconds.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("{\"value\":\"false\"}", storage.getString("geolocationServicesPrecision", null, false));
    }

    @Test
    public void catalystAnswersTheSameTrackingAndCloudIdsAsItsActions() {
        // Catalyst is looked up under the activity's hashCode as well as its ID.
        Catalyst catalyst = (Catalyst) ComponentManager.get(home.get().hashCode(), Catalyst.ID);
        Map<String, Object> answers = new HashMap<>();
        catalyst.addOnEventListener(new ReactiveComponent.ActionSpecListener() {
            @Override
            public <T> void onEvent(String componentId, ActionSpec<T> spec, T value) {
                // A repeated answer equal to the first keeps the first. A different one becomes
                // "changed", whose length fails the checks below, as would a missing answer, which
                // reads as "null".
                answers.merge(spec.getId(), value, (first, again) -> first.equals(again) ? first : "changed");
            }
        });
        for (int i = 0; i < 2; i++) {
            catalyst.getTrackingIdentifier();
            catalyst.getExperienceCloudId();
        }
        assertEquals(32, String.valueOf(answers.get("on_tracking_identifier")).length());
        assertEquals(38, String.valueOf(answers.get("on_experience_cloud_identifier")).length());
    }
}
