/*
 * Builds one reaction that runs when either of two components fires the same action. when stores
 * both component ids and must come before doAction, or the actions get null ids. doAction records
 * an extra Action for the second component on channel one. It then continues through a ReactorCore
 * on channel one for the first component, so both components write the channel the reaction
 * listens on.
 */
package com.rensatec.cellscore.channel.builder.refactor.impl;

import com.rensatec.cells.component.kit.model.ActionSpec;
import com.rensatec.cellscore.channel.builder.refactor.DuplexReactorCoreBuilder;
import com.rensatec.cellscore.channel.builder.refactor.ReactorCoreBuilder;
import com.rensatec.cellscore.channel.container.ActionReactionContainer;
import com.rensatec.cellscore.channel.model.Action;
import com.rensatec.cellscore.channel.model.Channel;

/**
 * The action of the second component is written on the first channel too, so the reaction built on
 * that channel runs for either.
 */
public class DuplexReactorCore<T> implements DuplexReactorCoreBuilder.PlainDuplexActionBuilder {
    private final Channel<T> mChannelOne;
    private final Channel<T> mChannelTwo;
    private final ActionReactionContainer mContainer;
    private String mComponentOne;
    private String mComponentTwo;

    public DuplexReactorCore(Channel<T> channelOne, Channel<T> channelTwo, ActionReactionContainer container) {
        mChannelOne = channelOne;
        mChannelTwo = channelTwo;
        mContainer = container;
    }

    public DuplexReactorCoreBuilder.PlainDuplexActionBuilder when(String componentOne, String componentTwo) {
        mComponentOne = componentOne;
        mComponentTwo = componentTwo;
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <S> ReactorCoreBuilder.PlainThenActionBuilder<S> doAction(ActionSpec<S> spec) {
        // For when("a", "b").doAction(spec), this adds Action("b", spec, channelOne). The
        // ReactorCore below is then built for "a" on the same channel, so a fire from either
        // component reaches the one reaction.
        mContainer.addAction(new Action(mComponentTwo, spec, mChannelOne));
        return new ReactorCore(mChannelOne, mContainer).when(mComponentOne).doAction(spec);
    }
}
