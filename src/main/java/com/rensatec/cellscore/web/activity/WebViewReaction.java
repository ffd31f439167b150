package com.rensatec.cellscore.web.activity;

import com.rensatec.cellscore.reactor.PageReaction;

/**
 * The page reaction of the native web container; the app's page reactions listen to its actions,
 * and it declares none of its own.
 */
public class WebViewReaction extends PageReaction {
    @Override
    protected void configure() {
    }
}
