package com.rensatec.cells.bridge.model;

import com.rensatec.cells.bridge.model.base.PayloadDTO;

/**
 * Envelope of a message to the page: {"eventName": ..., "data": {...}}.
 */
public class NativeMessageDTO {

    private final String eventName;
    private final PayloadDTO data;

    public NativeMessageDTO(String eventName, PayloadDTO data) {
        this.eventName = eventName;
        this.data = data;
    }
}
