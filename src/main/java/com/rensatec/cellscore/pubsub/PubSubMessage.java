package com.rensatec.cellscore.pubsub;

/**
 * Immutable pair of a channel name and its payload. The payload may be null.
 */
public class PubSubMessage<T> {

    private String channel;
    private T payload;

    /**
     * With this constructor you can send object to the channel
     *
     * @param channel name of the channel
     * @param content value sent to the channel
     */
    public PubSubMessage(String channel, T content) {
        this.channel = channel;
        this.payload = content;
    }

    public String getChannelName() {
        return channel;
    }

    public T getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        // Prints only the payload class, not its contents.
        return "Channel: [" + channel + "] Payload: [" +
                (payload != null ? payload.getClass() : "null") + "]";
    }
}
