package com.rensatec.cellscore.web.model.channel;

import android.os.Bundle;

/**
 * A web channel whose payload arrives from the page as a Bundle.
 */
public class JsonChannel extends WebChannel<Bundle> {
    public JsonChannel(String name) {
        super(name);
    }
}
