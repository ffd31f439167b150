package com.rensatec.cellscore.channel.model;

import android.app.Activity;

import com.rensatec.androidtoolkit.optional.function.Predicate;
import com.rensatec.cells.component.kit.tracking.TrackingEvent;
import com.rensatec.cellscore.trace.TrackerController;

import java.util.Arrays;

/**
 * Class Reaction.
 *
 * @param <C> the type parameter of BaseComponent
 * @param <P> the type parameter of payload sent by PubSubMessage
 */
public class Reaction<C, P> {

    /**
     * Every field is copied from the Builder once and never reassigned, so a built Reaction keeps
     * the values the Builder held when build() ran.
     */
    private String mComponentId;
    private boolean mIsNavigation;
    private boolean mIsWebNavigation;

    private ReactionExecution<C, P> mExecution;
    private NavigationExecution<C, P> mNavigation;

    private Channel<P> mChannel;
    private boolean mCleanChannel;

    private String[] mPermissionsNeeded;
    private Predicate<P> mFilter;

    private long mDelay;

    private Action<P> mAction;
    private TracerMessageMapper<P> mTracerMessageMapper;

    /**
     * The constructor does no validation; a Reaction built without a component id or channel fails
     * later in equals, hashCode or toString with a NullPointerException.
     */
    private Reaction(Builder<C, P> builder) {
        mComponentId = builder.mComponentId;
        mChannel = builder.mChannel;
        mExecution = builder.mExecution;
        mNavigation = builder.mNavigation;
        mIsNavigation = builder.mIsNavigation;
        mCleanChannel = builder.mCleanChannel;
        mPermissionsNeeded = builder.mPermissionsNeeded;
        mDelay = builder.mDelay;
        mAction = builder.mAction;
        mTracerMessageMapper = builder.mTracerMessageMapper;
        mIsWebNavigation = builder.mIsWebNavigation;
        mFilter = builder.mFilter;
    }

    /**
     * Gets component id.
     *
     * @return the component id
     */
    public String getComponentId() {
        return mComponentId;
    }

    /**
     * Gets channel.
     *
     * @return the channel
     */
    public Channel<P> getChannel() {
        return mChannel;
    }

    /**
     * Gets execution.
     *
     * @return the execution
     */
    public ReactionExecution<C, P> getExecution() {
        return mExecution;
    }

    /**
     * Gets navigation.
     *
     * @return the navigation
     */
    public NavigationExecution<C, P> getNavigation() {
        return mNavigation;
    }

    /**
     * Is navigation.
     *
     * @return the boolean
     */
    public boolean isNavigation() {
        return mIsNavigation;
    }

    /**
     * Clean channel.
     *
     * @return the boolean
     */
    public boolean cleanChannel() {
        return mCleanChannel;
    }

    /**
     * Get the permissions needed for the current Reaction.
     *
     * @return The array of permissions needed.
     */
    public String[] getPermissionsNeeded() {
        return mPermissionsNeeded;
    }

    /**
     * Gets delay.
     *
     * @return the delay
     */
    public long getDelay() {
        return mDelay;
    }

    /**
     * Get action.
     *
     * @return the action
     */
    public Action<P> getAction() {
        return mAction;
    }

    /**
     * Returns true if the current reaction has a track mapper incorporate
     * @return true or false
     */
    public boolean isTraceEnable() {
        // Tracing is switched on only by the presence of a mapper, so a Reaction without
        // tracerMapper never emits tracking events.
        return mTracerMessageMapper != null;
    }

    public TracerMessageMapper<P> getTracerMessage() {
        return mTracerMessageMapper;
    }

    /**
     * This flag is set only through Builder.navigation and holds whatever was passed there, even
     * when the navigation itself is null.
     */
    public boolean hasWebNavigation() {
        return mIsWebNavigation;
    }

    /**
     * Check whether the payload can be executed.
     * @param payload
     * @return true if the execution is enabled, false otherwise.
     */
    public boolean filter(P payload) {
        // With no filter set every payload passes, so a Reaction without a predicate always runs.
        return mFilter == null || mFilter.test(payload);
    }

    /**
     * Send a tracking event if the current reaction incorporate one.
     * @param tracker to emit the tracking event.
     * @param payload with the tracking data.
     */
    public void trace(TrackerController tracker, P payload) {
        if (isTraceEnable()) {
            // A Reaction with no Action still traces, and the mapper then receives an empty action
            // id.
            String actionId =
                    mAction == null ? "" : mAction.getId();
            TrackingEvent event = mTracerMessageMapper.map(actionId, payload);
            tracker.trace(event);
        }
    }

    @Override
    public String toString() {
        // Requires a non-null channel; only the channel name, component id and clean flag are
        // shown.
        return "Channel:" + mChannel.getName()
                + " componentId:" + mComponentId
                + " autoClean:" + mCleanChannel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Reaction reaction = (Reaction) o;

        // Equality compares the channel by name and the action by id only, so two reactions with
        // different executions, navigations, filters or tracer mappers are equal if these fields
        // match.
        if (mIsNavigation != reaction.mIsNavigation) return false;
        if (mCleanChannel != reaction.mCleanChannel) return false;
        if (mDelay != reaction.mDelay) return false;
        // A null component id throws here rather than comparing as unequal.
        if (!mComponentId.equals(reaction.mComponentId)) return false;
        if (!mChannel.getName().equals(reaction.mChannel.getName())) return false;
        if (!Arrays.equals(mPermissionsNeeded, reaction.mPermissionsNeeded)) return false;
        // This early return keeps the ternary below from calling getId on a null reaction.mAction;
        // the reverse case, null here and non-null there, is handled by the ternary.
        if (mAction != null && reaction.mAction == null) return false;

        return mAction != null ? mAction.getId().equals(reaction.mAction.getId())
                : reaction.mAction == null;
    }

    @Override
    public int hashCode() {
        int result = mComponentId.hashCode();
        // This hashes the channel name and the action id, matching what equals compares.
        result = 31 * result + mChannel.getName().hashCode();
        result = 31 * result + (mIsNavigation ? 1 : 0);
        result = 31 * result + (mCleanChannel ? 1 : 0);
        result = 31 * result + Arrays.hashCode(mPermissionsNeeded);
        // Folds the 64-bit delay into an int by mixing its high and low 32 bits, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (mDelay ^ (mDelay >>> 32));
        result = 31 * result + (mAction != null ? mAction.getId().hashCode() : 0);
        return result;
    }

    public interface NavigationExecution<C, P> {

        /**
         * Execute the reaction in the component.
         *
         * @param activity
         * @param component The component to execute.
         * @param payload   The payload received.
         */
        void execute(Activity activity, C component, P payload);
    }

    public interface ReactionExecution<C, P> {

        /**
         * Execute the reaction in the component.
         *
         * @param component The component to execute.
         * @param payload   The payload received.
         */
        void execute(C component, P payload);
    }

    public interface ReactionExecutionError {
        /**
         * Notify an error raised by the reaction.
         *
         * @param throwable The error raised.
         */
        void error(Throwable throwable);
    }

    public interface TracerMessageMapper<P> {
        TrackingEvent map(String actionId, P payload);
    }

    /**
     * Class Builder.
     *
     * @param <C> the type parameter of BaseComponent
     * @param <P> the type parameter of payload sent by PubSubMessage
     */
    public static final class Builder<C, P> {

        private String mComponentId;
        private boolean mIsNavigation;
        private boolean mIsWebNavigation;
        private ReactionExecution<C, P> mExecution;
        private NavigationExecution<C, P> mNavigation;
        private Channel<P> mChannel;
        private boolean mCleanChannel;
        private String[] mPermissionsNeeded;
        private long mDelay;
        private Action<P> mAction;
        private TracerMessageMapper<P> mTracerMessageMapper;
        private Predicate<P> mFilter;

        /**
         * Sets component id.
         *
         * @param componentId the component id
         * @return the builder
         */
        public Builder<C, P> componentId(String componentId) {
            mComponentId = componentId;
            return this;
        }

        /**
         * Sets channel.
         *
         * @param channel the channel
         * @return the builder
         */
        public Builder<C, P> channel(Channel<P> channel) {
            mChannel = channel;
            return this;
        }

        /**
         * Sets execution.
         *
         * @param execution the execution
         * @return the builder
         */
        public Builder<C, P> execution(ReactionExecution<C, P> execution) {
            mExecution = execution;
            return this;
        }

        /**
         * Sets navigation.
         *
         * @param navigation the navigation
         * @return the builder
         */
        public Builder<C, P> navigation(NavigationExecution<C, P> navigation, boolean isWebNav) {
            // The navigation flag follows the argument, so passing null here clears a navigation
            // set earlier on the same builder.
            mIsNavigation = navigation != null;
            this.mIsWebNavigation = isWebNav;
            mNavigation = navigation;
            return this;
        }

        /**
         * Sets clean channel.
         *
         * @param autoClean the auto clean
         * @return the builder
         */
        public Builder<C, P> cleanChannel(boolean autoClean) {
            mCleanChannel = autoClean;
            return this;
        }

        /**
         * Sets the permissions needed to process the current reaction.
         *
         * @param permissionsNeeded The array of permissions to be needed to process the current reaction.
         * @return the builder.
         */
        public Builder<C, P> permissionsNeeded(String[] permissionsNeeded) {
            // The array is stored by reference, so later changes to it by the caller show up in
            // the built Reaction and in its equality.
            mPermissionsNeeded = permissionsNeeded;
            return this;
        }

        /**
         * Sets executions delay
         *
         * @param delay
         * @return the builder
         */
        public Builder<C, P> delay(long delay) {
            mDelay = delay;
            return this;
        }

        /**
         * Associate an action to the reaction.
         *
         * @param action the action to be associated
         * @return the builder
         */
        public Builder<C, P> action(Action<P> action) {
            mAction = action;
            return this;
        }

        public Builder<C, P> tracerMapper(TracerMessageMapper<P> tracerMessageMapper) {
            mTracerMessageMapper = tracerMessageMapper;
            return this;
        }

        public Builder<C, P> filter(Predicate<P> filter) {
            mFilter = filter;
            return this;
        }

        /**
         * Build reaction.
         *
         * @return the reaction
         */
        public Reaction<C, P> build() {
            // Builds a new Reaction on each call from the current builder state, so one builder
            // can produce several reactions.
            return new Reaction<>(this);
        }
    }
}
