/*
 * Carries one tracking message, fixed at construction, into a Tracker.track call.
 */
package com.rensatec.cells.component.kit.tracking;

public class TrackingEvent {

    private final String mMessage;

    public TrackingEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
