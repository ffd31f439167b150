/*
 * Builder for declaring an action on a channel without any reactions. when stores the control id,
 * and doAction creates the Action from it and the channel, adds it to the container and hands it
 * back to the caller. The id must therefore be set before doAction.
 */
package com.rensatec.cellscore.channel.builder.refactor.impl;

import com.rensatec.cells.component.kit.model.ActionSpec;
import com.rensatec.cellscore.channel.builder.refactor.WriteOnBuilder;
import com.rensatec.cellscore.channel.container.ActionReactionContainer;
import com.rensatec.cellscore.channel.model.Action;
import com.rensatec.cellscore.channel.model.Channel;

public class WriteOn<T> implements WriteOnBuilder<T>, WriteOnBuilder.WritableActionBuilder<T> {
    private Channel<T> mChannel;
    private ActionReactionContainer mContainer;
    /**
     * Set by either when overload; doAction reads it, so calling doAction first builds the action
     * with a null id.
     */
    private String mActionComponentId;

    public WriteOn(Channel<T> channel, ActionReactionContainer container) {
        mChannel = channel;
        mContainer = container;
    }

    @Override
    public WriteOnBuilder.WritableActionBuilder<T> when(String controlId) {
        mActionComponentId = controlId;

        return this;
    }

    @Override
    public WritableActionBuilder<T> when(int controlId) {
        // Numeric ids become decimal text, for example 7 becomes "7", so they match the String
        // form of the same id.
        mActionComponentId = String.valueOf(controlId);

        return this;
    }

    @Override
    public Action<T> doAction(ActionSpec<T> spec) {
        Action<T> action = new Action<>(mActionComponentId, spec, mChannel);
        // Added before returning, so the container holds the action even if the caller drops the
        // result.
        mContainer.addAction(action);

        return action;
    }
}
