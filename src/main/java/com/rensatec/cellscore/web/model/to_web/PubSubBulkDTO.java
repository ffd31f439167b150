/*
 * Payload grouping several channel messages into one list, kept as the constructor receives it.
 */
package com.rensatec.cellscore.web.model.to_web;

import com.rensatec.cells.bridge.model.base.PayloadDTO;

import java.util.List;

public class PubSubBulkDTO implements PayloadDTO {

    private final List<ChannelMessageDTO> channels;

    public PubSubBulkDTO(List<ChannelMessageDTO> channels) {
        this.channels = channels;
    }
}
