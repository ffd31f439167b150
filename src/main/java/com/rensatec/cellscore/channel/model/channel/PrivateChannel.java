package com.rensatec.cellscore.channel.model.channel;

import com.rensatec.cellscore.channel.model.Channel;

/**
 * A channel that belongs to one page and is written before the page starts.
 */
public class PrivateChannel<T> extends Channel<T> {
    public PrivateChannel(String name) {
        super(name);
    }
}
