/*
 * Receives tracking events; each implementation decides where they go.
 */
package com.rensatec.cells.component.kit.tracking;

public interface Tracker {

    void track(TrackingEvent event);
}
