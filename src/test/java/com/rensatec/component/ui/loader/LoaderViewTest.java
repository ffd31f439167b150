package com.rensatec.component.ui.loader;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rensatec.cellscore.app.CellsViewModelProviders;
import com.rensatec.cellscore.app.Reactor;
import com.rensatec.cellscore.app.ReactorPublisher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoaderViewTest {
    private final List<String> fired = new ArrayList<>();
    private final ReactorPublisher publisher = new ReactorPublisher() {
        @Override
        public void publish(String componentId, String actionName, Object param) {
            fired.add(componentId + "/" + actionName);
        }

        @Override
        public void clean(String componentId, String actionName) {
        }
    };

    @After
    public void tearDown() {
        Reactor.removePublisher(publisher);
    }

    @Test
    public void stepsThroughTheMessagesToLastStepFinishOnce() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.loaderView_animate, "false").build();
        LoaderView view = new LoaderView(activity, attrs);
        activity.setContentView(view);
        LoaderViewModel model = CellsViewModelProviders.of(view.getId(), activity, LoaderViewModel.class);
        Reactor.addPublisher(publisher);
        TextView label = view.findViewById(R.id.messageLabel);

        model.setProperty("messages", List.of(Map.of("value", "Connecting"), Map.of("value", "Signing")));
        model.show(false);
        assertEquals("Connecting", label.getText().toString());
        model.nextStep();
        assertEquals("Signing", label.getText().toString());
        assertEquals(List.of(), fired);

        model.nextStep();
        model.nextStep();
        assertEquals(List.of(model.getId() + "/last-step-finish"), fired);
    }
}
