/*
 * Checks the loader view's model when it is shown without animation. Each nextStep moves the label
 * to the next message, and stepping past the last message fires last-step-finish through Reactor
 * exactly once. The first two tests add a publisher that records componentId/actionName into
 * fired. The third uses a PageReaction as the publisher, so route properties and a reaction to
 * last-step-finish are covered. tearDown removes both publishers, since Reactor keeps them through
 * static calls across tests.
 */
package com.rensatec.component.ui.loader;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rensatec.cellscore.app.CellsViewModelProviders;
import com.rensatec.cellscore.app.Reactor;
import com.rensatec.cellscore.app.ReactorPublisher;
import com.rensatec.cellscore.pubsub.PubSubController;
import com.rensatec.cellscore.reactor.PageReaction;
import com.rensatec.cellscore.trace.TrackerController;
import com.rensatec.cellscore.web.deserializer.model.RouteReaderConfig;
import com.rensatec.cellscore.web.reader.RouteReader;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoaderViewTest {
    private final List<String> fired = new ArrayList<>();
    /**
     * Records every published action as componentId/actionName and ignores clean.
     */
    private final ReactorPublisher publisher = new ReactorPublisher() {
        @Override
        public void publish(String componentId, String actionName, Object param) {
            fired.add(componentId + "/" + actionName);
        }

        @Override
        public void clean(String componentId, String actionName) {
        }
    };

    /**
     * Set only by the route test, which adds it to Reactor.
     */
    private ReactorPublisher pagePublisher;

    @After
    public void tearDown() {
        Reactor.removePublisher(publisher);
        Reactor.removePublisher(pagePublisher);
    }

    private LoaderView view;

    /** Shows a LoaderView without animation as an activity's content, adds the recording publisher, gives its model. */
    private LoaderViewModel loaderInActivity() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Turns animation off through the view's attribute, so label changes can be checked
        // without running any animation.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.loaderView_animate, "false").build();
        view = new LoaderView(activity, attrs);
        activity.setContentView(view);
        Reactor.addPublisher(publisher);
        // Gets the model keyed by the view's id on the activity.
        return CellsViewModelProviders.of(view.getId(), activity, LoaderViewModel.class);
    }

    @Test
    public void stepsThroughTheMessagesToLastStepFinishOnce() {
        LoaderViewModel model = loaderInActivity();
        TextView label = view.findViewById(R.id.messageLabel);

        // Two messages: show puts the first on the label, the first nextStep moves to the second,
        // and no finish has fired yet.
        model.setProperty("messages", List.of(Map.of("value", "Connecting"), Map.of("value", "Signing")));
        model.show(false);
        assertEquals("Connecting", label.getText().toString());
        model.nextStep();
        assertEquals("Signing", label.getText().toString());
        assertEquals(List.of(), fired);

        // Two more steps past the last message leave exactly one last-step-finish entry.
        model.nextStep();
        model.nextStep();
        assertEquals(List.of(model.getId() + "/last-step-finish"), fired);
    }

    @Test
    public void withoutMessagesTheFirstStepFiresLastStepFinish() {
        LoaderViewModel model = loaderInActivity();

        // With no messages set, the first nextStep after show already fires last-step-finish.
        model.show(false);
        model.nextStep();
        assertEquals(List.of(model.getId() + "/last-step-finish"), fired);
    }

    @Test
    public void routePropertiesReachTheModelThatAPageRegisteredAndItsIdReactsToLastStepFinish() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The attributes give the view the id splash, so the model keyed by R.id.splash and the
        // route component tagged splash both refer to it.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, "@+id/splash")
                .addAttribute(R.attr.loaderView_animate, "false").build();
        LoaderView view = new LoaderView(activity, attrs);
        activity.setContentView(view);
        LoaderViewModel model = CellsViewModelProviders.of(R.id.splash, activity, LoaderViewModel.class);
        // The route loading.json, which matches the page tag, sets the messages property of the
        // splash component to a single message.
        File apk = new File(activity.getCacheDir(), "routes.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/routes/loading.json"));
            zip.write("{\"components\":[{\"tag\":\"splash\",\"type\":\"UI\",\"properties\":{\"messages\":[{\"value\":\"Connecting\"}]}}]}".getBytes());
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        List<Object> reacted = new ArrayList<>();
        // The page registers the model as a component and reacts to the loader's last-step-finish
        // by recording the model it is handed.
        PageReaction page = new PageReaction() {
            @Override
            protected void configure() {
                addComponent(model);
                when(R.id.splash).doAction(LoaderViewModel.ACTION_LAST_STEP_FINISH).then()
                        .in(R.id.splash, LoaderViewModel.class).doReaction((loader, value) -> reacted.add(loader));
            }
        };
        page.init(new PubSubController(), new RouteReader(new ContextWrapper(activity) {
            @Override public AssetManager getAssets() { return assets; }
        }, new RouteReaderConfig()), new TrackerController(false, null));
        page.setPageId(activity.hashCode());
        page.setTag("loading");
        page.setActivity("loading", activity);
        page.create(activity);
        // as an activity's fragment pages get the actions that components fire
        pagePublisher = new ReactorPublisher() {
            @Override
            public void publish(String componentId, String actionName, Object param) {
                page.publishAction(componentId, actionName, param);
            }

            @Override
            public void clean(String componentId, String actionName) {
                page.cleanAction(componentId, actionName);
            }
        };
        Reactor.addPublisher(pagePublisher);

        // With one message from the route, show displays Connecting, and two steps end with the
        // reaction having run once with the model itself.
        model.show(false);
        assertEquals("Connecting", ((TextView) view.findViewById(R.id.messageLabel)).getText().toString());
        model.nextStep();
        model.nextStep();
        assertEquals(List.of(model), reacted);
    }
}
