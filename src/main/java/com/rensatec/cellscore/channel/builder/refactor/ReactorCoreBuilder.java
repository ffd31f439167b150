/*
 * Staged fluent contract for wiring a control's action to one or more reactions. when names the
 * control, doAction supplies the ActionSpec and fixes the data type T, and then opens the reaction
 * stage. There a reaction can be narrowed with onlyIf, withPermissions and a delay. It is finished
 * either by a doWebNavigation variant or by picking a target component with in or inside and then
 * an execution. Each stage exposes only the next allowed steps, so the call order is enforced by
 * the types, and only doReaction continues, through and, to a further reaction.
 */
package com.rensatec.cellscore.channel.builder.refactor;

import com.rensatec.androidtoolkit.optional.function.Predicate;
import com.rensatec.cells.component.kit.model.ActionSpec;
import com.rensatec.cellscore.channel.model.Reaction;
import com.rensatec.cellscore.web.model.to_web.WebNavigation;
import com.rensatec.cellscore.web.navigation.Route;

public interface ReactorCoreBuilder {
    interface PlainSimplexChannelBuilder {
        /**
         * The id given here is the control whose ActionSpec is declared in the next step.
         */
        PlainActionBuilder when(String controlId);
    }

    interface PlainActionBuilder {
        <T> PlainThenActionBuilder<T> doAction(ActionSpec<T> spec);
    }

    interface PlainThenActionBuilder<T> {
        /**
         * A pure stage marker that separates declaring the action from describing what reacts to
         * it.
         */
        ReactionBuilder<T> then();
    }

    interface ReactionBuilder<T> {
        /**
         * The filters and settings set here apply to the reaction finished next, and each returns
         * the same stage so they can be chained in any order.
         */
        ReactionBuilder<T> onlyIf(Predicate<T> predicate);

        ReactionBuilder<T> withPermissions(String... permissions);

        ReactionBuilder<T> delayWebNavigation(long delay);

        /**
         * Every doWebNavigation variant returns void, so a web navigation always ends the chain.
         * In ReactorCore the WithoutParams variants pass null to the web controller instead of the
         * action's data.
         */
        void doWebNavigation(String activityName);

        void doWebNavigation(String activityName, int animationIn, int animationOut, int loadingLayout);

        void doWebNavigation(String activityName, Route container);

        void doWebNavigation(WebNavigationDecision<T> decision);

        void doWebNavigationWithoutParams(String activityName, Route container);

        void doWebNavigationWithoutParams(WebNavigationDecision<T> decision);

        void doWebNavigation(WebNavigation navigation);

        <Component> ReactionExecutionBuilder<Component, T> in(String renderId, Class<Component> componentClass);

        <Component> ReactionExecutionBuilder<Component, T> in(int renderId, Class<Component> componentClass);

        <Component> ReactionExecutionBuilder<Component, T> inside(String renderId, Class<Component> componentClass);

        <Component> ReactionExecutionBuilder<Component, T> inside(int renderId, Class<Component> componentClass);
    }

    interface ReactionExecutionBuilder<C, T> {
        /**
         * The component type C is fixed by the Class passed to in or inside, so executions are
         * typed against that component and the action data T.
         */
        ReactorCoreBuilder.AndReactionBuilder<T> doReaction(Reaction.ReactionExecution<C, T> action);

        void doNavigation(Reaction.NavigationExecution<C, T> action);

        void doReactionAndCleanChannel(Reaction.ReactionExecution<C, T> action);

        void doNavigationAndCleanChannel(Reaction.NavigationExecution<C, T> action);

        /**
         * delay and trace return this same stage, so both can be applied before the final do call
         * in either order.
         */
        ReactorCoreBuilder.ReactionExecutionBuilder<C, T> delay(long delay);

        ReactorCoreBuilder.ReactionExecutionBuilder<C, T> trace();

        ReactorCoreBuilder.ReactionExecutionBuilder<C, T> trace(Reaction.TracerMessageMapper messageMapper);
    }

    interface AndReactionBuilder<T> {
        /**
         * Returns to the reaction stage with the same T, so the next reaction receives data of the
         * same action type.
         */
        ReactorCoreBuilder.ReactionBuilder<T> and();
    }
}
