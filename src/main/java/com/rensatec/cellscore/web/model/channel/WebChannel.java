package com.rensatec.cellscore.web.model.channel;

import com.rensatec.cellscore.channel.model.Channel;

/**
 * A channel mirrored to the web page: what is written on it natively is sent to the page too.
 */
public class WebChannel<T> extends Channel<T> {
    public WebChannel(String name) {
        super(name);
    }
}
