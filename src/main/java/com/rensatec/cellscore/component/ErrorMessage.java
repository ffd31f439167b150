package com.rensatec.cellscore.component;

import com.rensatec.cellscore.pubsub.PubSubMessage;

/**
 * Message that reports an error on a channel; it is not kept as the channel's value.
 */
public class ErrorMessage<T> extends PubSubMessage<T> {

    public ErrorMessage(String channelName, T error) {
        super(channelName, error);
    }
}
