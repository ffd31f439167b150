/*
 * Payload naming a channel and its value; the one-argument constructor leaves the channel null.
 */
package com.rensatec.cellscore.web.model.to_web;

import com.rensatec.cells.bridge.model.base.PayloadDTO;

public class ChannelMessageDTO implements PayloadDTO {

    private final String channel;
    private final Object value;

    public ChannelMessageDTO(String channel, Object value) {
        this.channel = channel;
        this.value = value;
    }

    public ChannelMessageDTO(Object value) {
        this(null, value);
    }
}
