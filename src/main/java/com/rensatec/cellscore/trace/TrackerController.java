/*
 * Forwards each tracking event to every tracker in the given list, in list order, but only when
 * the controller was built enabled; the flag cannot change later.
 */
package com.rensatec.cellscore.trace;

import com.rensatec.cells.component.kit.tracking.Tracker;
import com.rensatec.cells.component.kit.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the tracking events of the reactions to the trackers while enabled.
 */
public class TrackerController {

    private final boolean mEnabled;
    private final List<Tracker> mTrackers;

    public TrackerController(boolean enabled, List<Tracker> trackers) {
        mEnabled = enabled;
        // A null list becomes an empty one, so trace never has to check for null.
        mTrackers = trackers == null ? new ArrayList<>() : trackers;
    }

    public void trace(TrackingEvent event) {
        if (!mEnabled) return;
        for (Tracker tracker : mTrackers) {
            tracker.track(event);
        }
    }
}
