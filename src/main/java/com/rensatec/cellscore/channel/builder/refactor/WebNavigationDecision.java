package com.rensatec.cellscore.channel.builder.refactor;

import com.rensatec.cellscore.web.model.to_web.WebNavigation;

/**
 * Chooses the web navigation from the payload of the reaction.
 */
public interface WebNavigationDecision<T> {
    WebNavigation choice(T data);
}
