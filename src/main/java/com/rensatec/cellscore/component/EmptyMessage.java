package com.rensatec.cellscore.component;

import com.rensatec.cellscore.pubsub.PubSubMessage;

/**
 * Message that empties a channel: it carries no payload.
 */
public class EmptyMessage extends PubSubMessage<Object> {

    public EmptyMessage(String channelName) {
        super(channelName, null);
    }
}
