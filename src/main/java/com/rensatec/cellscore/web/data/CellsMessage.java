/*
 * Holds the four parts of a decoded page message in final fields; the constructor checks nothing,
 * so any part may be null.
 */
package com.rensatec.cellscore.web.data;

import android.os.Bundle;

/**
 * A message the page posts: {"operation": ..., "route": ..., "channel": ..., "value": {...}}.
 */
public class CellsMessage {

    private final String mOperation;
    private final String mRoute;
    private final String mChannel;
    private final Bundle mValue;

    public CellsMessage(String operation, String route, String channel, Bundle value) {
        mOperation = operation;
        mRoute = route;
        mChannel = channel;
        mValue = value;
    }

    public String operation() {
        return mOperation;
    }

    public String route() {
        return mRoute;
    }

    public String channel() {
        return mChannel;
    }

    public Bundle value() {
        return mValue;
    }

    @Override
    public String toString() {
        // The value Bundle is left out of the text, so only the three string parts show in logs.
        return "CellsMessage{operation=" + mOperation + ", route=" + mRoute + ", channel=" + mChannel + "}";
    }
}
