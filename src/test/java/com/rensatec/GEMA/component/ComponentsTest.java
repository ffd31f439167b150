/*
 * Checks two small components directly: Ticker's delayed event on the main looper, and the view
 * intent Router starts.
 */
package com.rensatec.GEMA.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.rensatec.cells.component.kit.common.ReactiveComponent;
import com.rensatec.cells.component.kit.model.ActionSpec;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ticker and Router: library calls of the app. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Test
    public void tickerFiresOnTickAfterTheGivenSeconds() {
        List<String> fired = new ArrayList<>();
        Ticker ticker = new Ticker();
        // The listener records each event, so both the count and the timing can be asserted.
        ticker.addOnEventListener(new ReactiveComponent.ActionSpecListener() {
            @Override public <T> void onEvent(String componentId, ActionSpec<T> spec, T value) {
                fired.add(componentId + ":" + spec.getId());
            }
        });
        // Two seconds means 2000 ms: at 1999 ms nothing has fired, and the last millisecond fires
        // exactly one event, recorded as componentId:specId.
        ticker.tickAfter(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(Collections.emptyList(), fired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Collections.singletonList("ticker:on-tick"), fired);
    }

    @Test
    public void routerOpensTheWebContentUri() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Router().navTo(activity, "webContent");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("app://gema/webContent", intent.getDataString());
    }
}
