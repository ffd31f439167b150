/*
 * Payload holding one boolean flag, fixed at construction, with no getter.
 */
package com.rensatec.cellscore.web.model.to_web;

import com.rensatec.cells.bridge.model.base.PayloadDTO;

public class OnResumeDTO implements PayloadDTO {

    private final boolean onResume;

    public OnResumeDTO(boolean onResume) {
        this.onResume = onResume;
    }
}
