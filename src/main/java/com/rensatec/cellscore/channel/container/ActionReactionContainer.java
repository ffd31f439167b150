package com.rensatec.cellscore.channel.container;

import com.rensatec.cellscore.channel.model.Action;
import com.rensatec.cellscore.channel.model.Reaction;

/**
 * Holds the actions and reactions that the builders declare for a page.
 */
public interface ActionReactionContainer {
    void addAction(Action action);

    void addReaction(Reaction reaction);
}
