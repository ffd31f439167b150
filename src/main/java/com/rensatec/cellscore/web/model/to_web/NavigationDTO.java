/*
 * Payload carrying a page name, its parameters and navigation options; the fields are set once and
 * have no getters.
 */
package com.rensatec.cellscore.web.model.to_web;

import com.rensatec.cells.bridge.model.base.PayloadDTO;

public class NavigationDTO implements PayloadDTO {

    private final String page;
    private final Object params;
    private final NavigationOptions options;

    public NavigationDTO(String page, Object params, NavigationOptions options) {
        this.page = page;
        this.params = params;
        this.options = options;
    }
}
