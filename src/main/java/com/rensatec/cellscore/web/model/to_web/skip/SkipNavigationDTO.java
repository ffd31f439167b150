/*
 * Payload holding a list of skip transitions in its skip field, kept as the constructor receives
 * it.
 */
package com.rensatec.cellscore.web.model.to_web.skip;

import com.rensatec.cells.bridge.model.base.PayloadDTO;

import java.util.List;

public class SkipNavigationDTO implements PayloadDTO {

    private final List<SkipTransitionDTO> skip;

    public SkipNavigationDTO(List<SkipTransitionDTO> skip) {
        this.skip = skip;
    }
}
