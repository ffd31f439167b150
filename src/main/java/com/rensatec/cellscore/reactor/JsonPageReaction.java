package com.rensatec.cellscore.reactor;

import com.rensatec.cellscore.web.WebController;
import com.rensatec.cellscore.web.data.CellsPage;
import com.rensatec.cellscore.web.data.CellsMessage;
import com.rensatec.cellscore.web.navigation.Dispatcher;

/**
 * The reaction of a page declared only by its route JSON: the page's messages go to the
 * dispatcher, and GlobalReaction sets the declared component properties on start.
 */
public class JsonPageReaction extends PageReaction {
    private final CellsPage mPage;
    private final Dispatcher mDispatcher;

    public JsonPageReaction(CellsPage page, Dispatcher dispatcher) {
        mPage = page;
        mDispatcher = dispatcher;
    }

    @Override
    protected void configure() {
        whenever(WebController.ID)
                .doAction(WebController.ON_WEB_MESSAGE)
                .then().inside(WebController.ID, WebController.class)
                .doNavigationAndCleanChannel((activity, controller, message) ->
                        mDispatcher.dispatch(activity, message));
    }
}
