package com.rensatec.cellscore.web.navigation;

import java.util.Map;

/**
 * The native routes the page may navigate to, by name.
 */
public class RouterFactory {
    private final Map<String, Route> mRoutes;

    public RouterFactory(Map<String, Route> routes) {
        mRoutes = routes;
    }

    public Route get(String route) {
        return mRoutes.get(route);
    }
}
