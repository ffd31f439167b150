/*
 * Single mutable builder that implements every stage of ReactorCoreBuilder and returns itself, so
 * one instance serves one whole chain and its fields carry state from step to step. doAction
 * registers an Action in the container at once. Each terminal call then snapshots the current
 * fields into a Reaction through addReaction and adds it to the same container. and() clears the
 * per-reaction filters and, when an action exists, moves the chain onto a renamed copy of the
 * channel with a duplicated action, so every further reaction gets its own channel.
 */
package com.rensatec.cellscore.channel.builder.refactor.impl;

import com.rensatec.androidtoolkit.optional.function.Predicate;
import com.rensatec.cells.component.kit.model.ActionSpec;
import com.rensatec.cells.component.kit.tracking.TrackingEvent;
import com.rensatec.cellscore.channel.builder.refactor.ReactorCoreBuilder;
import com.rensatec.cellscore.channel.builder.refactor.WebNavigationDecision;
import com.rensatec.cellscore.channel.container.ActionReactionContainer;
import com.rensatec.cellscore.channel.model.Action;
import com.rensatec.cellscore.channel.model.Channel;
import com.rensatec.cellscore.channel.model.Reaction;
import com.rensatec.cellscore.web.WebController;
import com.rensatec.cellscore.web.model.to_web.WebNavigation;
import com.rensatec.cellscore.web.navigation.Route;

public class ReactorCore<T> implements ReactorCoreBuilder.PlainSimplexChannelBuilder, ReactorCoreBuilder.PlainActionBuilder, ReactorCoreBuilder.PlainThenActionBuilder,
        ReactorCoreBuilder.ReactionBuilder, ReactorCoreBuilder.ReactionExecutionBuilder,
        ReactorCoreBuilder.AndReactionBuilder {

    //region Fields
    private Channel<T> mChannel;
    /**
     * Set by when and read by doAction, so when must come first or the Action is built with a null
     * id.
     */
    private String mActionComponentId;
    /**
     * The action that every reaction built afterwards is linked to; and() replaces it with a copy
     * bound to the cloned channel.
     */
    private Action<T> mAction;
    private Predicate<T> mPredicate;
    private String[] mPermissions;
    private Reaction.TracerMessageMapper<T> mTracerMessageMapper;
    /**
     * Shared by delayWebNavigation and delay, so the last call wins; and() resets it to 0 for the
     * next reaction.
     */
    private long mDelay;
    /**
     * Set by in or inside and not reset by and(), but every typed path to doReaction passes
     * through in or inside again, which overwrite it.
     */
    private String mReactionComponentId;
    private ActionReactionContainer mContainer;
    /**
     * Counts and() calls and supplies the numeric suffix of each cloned channel name.
     */
    private int mReactionCount;
    //endregion

    //region Constructor
    public ReactorCore(Channel<T> channel, ActionReactionContainer container) {
        mChannel = channel;
        mContainer = container;
    }
    //endregion

    //region Actions
    @Override
    public ReactorCoreBuilder.PlainActionBuilder when(String controlId) {
        mActionComponentId = controlId;

        return this;
    }

    @Override
    public ReactorCoreBuilder.PlainThenActionBuilder doAction(ActionSpec spec) {
        // Registered immediately, so the action exists in the container even if no reaction is
        // added afterwards.
        mAction = new Action(mActionComponentId, spec, mChannel);
        mContainer.addAction(mAction);

        return this;
    }

    //endregion

    //region Reactions
    @Override
    public ReactorCoreBuilder.ReactionBuilder onlyIf(Predicate predicate) {
        mPredicate = predicate;

        return this;
    }

    @Override
    public ReactorCoreBuilder.ReactionBuilder withPermissions(String... permissions) {
        mPermissions = permissions;

        return this;
    }

    //region Navigation
    @Override
    public ReactorCoreBuilder.ReactionBuilder delayWebNavigation(long delay) {
        mDelay = delay;

        return this;
    }

    //region Trace
    @Override
    public ReactorCoreBuilder.ReactionExecutionBuilder trace() {
        // The default mapper builds a TrackingEvent from the message alone and ignores the data.
        trace((message, data) -> new TrackingEvent(message));

        return this;
    }

    @Override
    public ReactorCoreBuilder.ReactionExecutionBuilder trace(Reaction.TracerMessageMapper messageMapper) {
        mTracerMessageMapper = messageMapper;

        return this;
    }

    @Override
    public ReactorCoreBuilder.ReactionExecutionBuilder delay(long delay) {
        // Writes the same field as delayWebNavigation.
        mDelay = delay;

        return this;
    }

    @Override
    public void doWebNavigation(String activityName) {
        // Web navigations use a fixed controller component id and always clean the channel,
        // regardless of the channel's autoClean setting. They set the navigation flag to true and
        // pass no ReactionExecution.
        addReaction("component-id-cells-web-controller", true, true, null, createOpenWeb(activityName, null, true));
    }

    @Override
    public void doWebNavigation(WebNavigation webNavigation) {
        // The WebNavigation is given by the caller, and the reaction's data is always forwarded as
        // params.
        Reaction.NavigationExecution<WebController, T> execution = (activity, controller, data) ->
                controller.openWeb(activity, webNavigation, data);

        addReaction("component-id-cells-web-controller", true, true, null, execution);
    }

    @Override
    public void doWebNavigation(String activityName, int animationIn, int animationOut, int loadingLayout) {
        // The animations and loading layout travel in a Route that is used as the native container
        // of the web navigation.
        addReaction("component-id-cells-web-controller", true, true, null, createOpenWeb(activityName, createWebTarget(animationIn, animationOut, loadingLayout), true));
    }

    @Override
    public void doWebNavigation(String activityName, Route container) {
        addReaction("component-id-cells-web-controller", true, true, null, createOpenWeb(activityName, container, true));
    }

    @Override
    public void doWebNavigationWithoutParams(String activityName, Route container) {
        // With sendParams false the controller receives null instead of the reaction's data.
        addReaction("component-id-cells-web-controller", true, true, null, createOpenWeb(activityName, container, false));
    }

    @Override
    public void doWebNavigationWithoutParams(WebNavigationDecision decision) {
        // The decision runs when the reaction fires and picks the navigation from the data, but
        // the data itself is not passed on.
        Reaction.NavigationExecution<WebController, T> navigation = (activity, controller, data) ->
                controller.openWeb(activity, decision.choice(data), null);

        addReaction("component-id-cells-web-controller", true, true, null, navigation);
    }

    @Override
    public void doWebNavigation(WebNavigationDecision decision) {
        Reaction.NavigationExecution<WebController, T> execution = (activity, controller, data) ->
                controller.openWeb(activity, decision.choice(data), data);

        addReaction("component-id-cells-web-controller", true, true, null, execution);
    }

    private Reaction.NavigationExecution<WebController, T> createOpenWeb(String activityName, Route container, boolean sendParams) {
        // Built once when the reaction is declared, so every execution reuses the same
        // WebNavigation instance.
        final WebNavigation webNavigation = new WebNavigation.Builder()
                .route(activityName)
                .nativeContainer(container)
                .build();

        // sendParams is captured here, while the data is only known when the reaction fires; for
        // example, sendParams false with data d calls openWeb(activity, navigation, null).
        return (activity, controller, data) -> controller.openWeb(activity, webNavigation, sendParams ? data : null);
    }

    private Route createWebTarget(int animationIn, int animationOut, int loadingLayout) {
        // The activity stays null, so this Route carries only the animations and the loading
        // layout, and the target is named by the route given to WebNavigation.
        return new Route.Builder()
                .activity(null)
                .animationIn(animationIn)
                .animationOut(animationOut)
                .loadingLayout(loadingLayout)
                .build();
    }

    //endregion

    //endregion

    //region Execution
    @Override
    public ReactorCoreBuilder.ReactionExecutionBuilder in(String renderId, Class c) {
        // The Class argument is not read; it only fixes the component type at the call site.
        mReactionComponentId = renderId;

        return this;
    }

    @Override
    public ReactorCoreBuilder.ReactionExecutionBuilder in(int renderId, Class c) {
        // Numeric ids are stored as decimal text, for example 42 becomes "42", so the int and
        // String forms of one value target the same component.
        mReactionComponentId = String.valueOf(renderId);

        return this;
    }

    @Override
    public ReactorCoreBuilder.ReactionExecutionBuilder inside(String renderId, Class c) {
        // inside is an alias of in.
        return in(renderId, c);
    }

    @Override
    public ReactorCoreBuilder.ReactionExecutionBuilder inside(int renderId, Class c) {
        return in(renderId, c);
    }

    @Override
    public ReactorCoreBuilder.AndReactionBuilder doReaction(Reaction.ReactionExecution action) {
        // Cleaning follows the channel's autoClean flag, unlike doReactionAndCleanChannel, which
        // forces it to true.
        addReaction(mReactionComponentId, mChannel.isAutoClean(), false, action, null);

        return this;
    }

    private <C> void addReaction(String componentId, boolean isAutoClean, boolean navigation, Reaction.ReactionExecution<C, T> action, Reaction.NavigationExecution<C, T> execution) {
        // The fields are read at this moment, so later reassignments by and() do not change a
        // reaction that was already added.
        final Reaction<C, T> reaction = new Reaction.Builder<C, T>()
                .componentId(componentId)
                .channel(mChannel)
                .delay(mDelay)
                .permissionsNeeded(mPermissions)
                .cleanChannel(isAutoClean)
                .action(mAction)
                .execution(action)
                .navigation(execution, navigation)
                .tracerMapper(mTracerMessageMapper)
                .filter(mPredicate)
                .build();

        mContainer.addReaction(reaction);
    }

    @Override
    public void doNavigation(Reaction.NavigationExecution action) {
        // The navigation flag stays false here; only the web navigation methods set it to true.
        addReaction(mReactionComponentId, mChannel.isAutoClean(), false, null, action);
    }

    @Override
    public void doReactionAndCleanChannel(Reaction.ReactionExecution action) {
        addReaction(mReactionComponentId, true, false, action, null);
    }

    @Override
    public void doNavigationAndCleanChannel(Reaction.NavigationExecution action) {
        addReaction(mReactionComponentId, true, false, null, action);
    }

    @Override
    public ReactorCoreBuilder.ReactionBuilder and() {
        // Resetting delay, permissions and predicate keeps them from leaking into the next
        // reaction, while the tracer mapper is not reset and still applies to later reactions.
        mDelay = 0;
        mPermissions = null;
        mPredicate = null;
        mReactionCount++;

        // Skipped when no action was registered, in which case the channel and count suffix are
        // not used.
        if (mAction != null) {
            // The name builds on the current channel name, so for a channel named "login" the
            // first and() gives "login_1" and the second gives "login_1_2".
            mChannel = mChannel.cloneWithName(mChannel.getName() + "_" + mReactionCount);
            mAction = mAction.duplicateWithChannel(mChannel);
            // The duplicate is registered as its own action, so each following reaction links to
            // an action on its own channel.
            mContainer.addAction(mAction);
        }

        return this;
    }

    @Override
    public ReactorCoreBuilder.ReactionBuilder then() {
        // Only a stage change; all state is already stored in the fields.
        return this;
    }
    //endregion
}
