/*
 * Base class for a set of actions and reactions that connect components over PubSubController
 * channels. A subclass declares them in configure, typically through the when, writeOn and reactTo
 * builders, which receive this container. create then registers each action's channel and indexes
 * channels by action id. onStart reads the page's dynamic component properties and subscribes
 * every reaction; publishAction later routes a component's payload to the bound channels, and
 * matching reactions run executeReaction. init must come before create, and setTag and setActivity
 * before onStart, because property reading uses both.
 */
package com.rensatec.cellscore.reactor;

import android.app.Activity;

import androidx.lifecycle.LifecycleObserver;

import com.rensatec.androidtoolkit.utils.ResourceUtils;
import com.rensatec.androidtoolkit.utils.Tracer;
import com.rensatec.cells.component.kit.common.Component;
import com.rensatec.cellscore.app.ComponentManager;
import com.rensatec.cellscore.channel.builder.refactor.DuplexReactorCoreBuilder;
import com.rensatec.cellscore.channel.builder.refactor.ReactorCoreBuilder;
import com.rensatec.cellscore.channel.builder.refactor.WriteOnBuilder;
import com.rensatec.cellscore.channel.builder.refactor.impl.DuplexReactorCore;
import com.rensatec.cellscore.channel.builder.refactor.impl.ReactorCore;
import com.rensatec.cellscore.channel.builder.refactor.impl.WriteOn;
import com.rensatec.cellscore.channel.container.ActionReactionContainer;
import com.rensatec.cellscore.channel.model.Action;
import com.rensatec.cellscore.channel.model.Channel;
import com.rensatec.cellscore.channel.model.Reaction;
import com.rensatec.cellscore.channel.model.channel.PrivateChannel;
import com.rensatec.cellscore.pubsub.PubSubController;
import com.rensatec.cellscore.pubsub.PubSubMessage;
import com.rensatec.cellscore.trace.TrackerController;
import com.rensatec.cellscore.web.data.CellsPage;
import com.rensatec.cellscore.web.data.component.ComponentDefinition;
import com.rensatec.cellscore.web.reader.RouteReader;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class GlobalReaction implements ActionReactionContainer, LifecycleObserver {
    private static final String TAG = "GlobalReaction";

    protected Activity mActivity;
    protected String mTag;
    /**
     * Scope key under which page-level components are stored and looked up in ComponentManager.
     */
    int mPageId;
    PubSubController mPubSubController;

    CompositeDisposable mCompositeDisposable;
    private RouteReader mRouteReader;
    /**
     * Guards onStart against a second subscription and decides whether publishAction reaches
     * public channels.
     */
    boolean mIsStarted;
    private TrackerController mTrackerController;
    private List<Action> mActions = new ArrayList<>();
    /**
     * Maps a combined action id to the channels that receive its payload, with public channels
     * ahead of private ones.
     */
    private Map<String, List<Channel>> mActionChannelBinds = new HashMap<>();
    private List<Reaction> mReactions = new ArrayList<>();
    //Private channels created by this page
    List<Channel> mPageChannels = new ArrayList<>();

    /**
     * This method defines actions and reactions
     */
    protected abstract void configure();

    /**
     * This method initialize necessary fields
     *
     * @param pubSubController  pub sub controller
     * @param routeReader       route reader
     * @param trackerController tracker controller
     */
    public void init(PubSubController pubSubController, RouteReader routeReader, TrackerController trackerController) {
        mPubSubController = pubSubController;
        mRouteReader = routeReader;
        mTrackerController = trackerController;
    }

    public void setPageId(int pageId) {
        mPageId = pageId;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void addComponent(String id, Object component) {
        ComponentManager.addComponentToPage(mPageId, id, component);
    }

    public void addComponent(Component comp) {
        ComponentManager.addComponentToPage(mPageId, comp);
    }

    @Override
    public void addAction(Action action) {
        mActions.add(action);
    }

    @Override
    public void addReaction(Reaction reaction) {
        mReactions.add(reaction);
    }

    /**
     * This method bind channels with actions
     */
    public void create() {
        // configure runs first because it fills mActions, which the loop below binds.
        configure();
        //Bind actions with channels
        for (Action action : mActions) {
            // Registering here means a message published before any reaction subscribes still
            // finds the channel instead of being dropped with a warning.
            mPubSubController.createChannelIfNeeded(action.getChannel());

            // Actions with the same combined id share one list, so one publish reaches all of
            // their channels.
            String actionId = action.getComponentId() + action.getActionSpec().getId();
            if (!mActionChannelBinds.containsKey(actionId)) {
                mActionChannelBinds.put(actionId, new ArrayList<>());
            }
            List<Channel> channels = mActionChannelBinds.get(actionId);
            // Public channels go to the front and private ones to the back, so publishAction
            // delivers to public channels first.
            if (!(action.getChannel() instanceof PrivateChannel)) {
                channels.add(0, action.getChannel());
            } else {
                channels.add(action.getChannel());
            }
        }
    }

    /**
     * This method start global reactions
     */
    public void onStart() {
        Tracer.v(TAG, "[" + getClass().getSimpleName() + "]onStart() called");
        // A repeated onStart while started does nothing, which keeps reactions from being
        // subscribed twice.
        if (mIsStarted) {
            return;
        }
        readDynamicProperties();
        mIsStarted = true;

        // A fresh composite per start; PageReaction clears it on stop.
        mCompositeDisposable = new CompositeDisposable();
        // Every subscription waits on this relay. A PublishRelay does not replay, so it must fire
        // only after the loop has wired every reaction.
        PublishRelay<Boolean> start = PublishRelay.create();

        for (Reaction reaction : mReactions) {
            String channelName = reaction.getChannel().getName();

            Disposable disposable = subscribeToPubSub(mPubSubController, reaction, channelName, start);

            mCompositeDisposable.add(disposable);
        }
        //Trigger all subscriptions
        start.accept(true);
    }

    /**
     * Passes the reaction's own delay, and routes each message through handleReaction so
     * subclasses can intercept it.
     */
    private Disposable subscribeToPubSub(PubSubController pubSubController, final Reaction reaction, String channelName, PublishRelay<Boolean> start) {
        return pubSubController.subscribe(channelName, reaction.getDelay(), start, pubSubMessage ->
                handleReaction(pubSubMessage, reaction)
        );
    }

    /**
     * Hook point: the base runs the reaction at once, while PageReaction overrides it to check
     * permissions first.
     */
    void handleReaction(PubSubMessage pubSubMessage, Reaction reaction) {
        executeReaction(reaction, pubSubMessage);
    }

    /**
     * This method read dynamic properties of components
     */
    public void reset() {
        // Before onStart nothing is re-read, because onStart reads the properties itself.
        if (mIsStarted) {
            readDynamicProperties();
        }
    }

    /**
     * This method send a message to channels using the sender identified by authorId and actionId
     *
     * @param authorId component id who publish this event
     * @param actionId action id de una serie de valores
     * @param payload  is the parameter who publish attached to the event
     */
    public void publishAction(String authorId, String actionId, Object payload) {
        String actionCombinedId = Action.createId(authorId, actionId);
        final List<Channel> channels = mActionChannelBinds.get(actionCombinedId);
        if (channels != null) {
            for (Channel channel : channels) {
                // Before onStart only private channels get the payload; public channels are
                // skipped, not queued. Messages to web channels are also mirrored to the web.
                if (!mIsStarted && !(channel instanceof PrivateChannel)) {
                    continue;
                }
                PubSubMessage pubSubMessage = new PubSubMessage<>(channel.getName(), payload);
                mPubSubController.sendMessageToChannel(pubSubMessage, true);
            }
        }
    }

    /**
     * This method clean channels who has subscribe to action sent by sender identified by authorId and actionId
     *
     * @param authorId component id who publish this event
     * @param actionId action id de una serie de valores
     */
    public void cleanAction(String authorId, String actionId) {
        // Each bound channel gets an EmptyMessage, which clears its last value without firing
        // reactions.
        final List<Channel> channels = mActionChannelBinds.get(authorId + actionId);
        if (channels != null) {
            for (Channel channel : channels) {
                mPubSubController.cleanChannel(channel.getName());
            }
        }
    }

    /**
     * This method execute actions required to complete the reaction
     *
     * @param reaction  reaction definition
     * @param pubSubMessage pub sub message
     */
    void executeReaction(Reaction reaction, PubSubMessage pubSubMessage) {
        // Order matters: filter, resolve the component, trace, run, then optionally clean. A
        // payload rejected by the filter is neither traced nor cleaned.
        Tracer.v(TAG, "executeReaction() called with: reaction = [" + reaction + "], pubSubMessage = [" + pubSubMessage + "]");
        Object payload = pubSubMessage.getPayload();
        // check condition
        if (!reaction.filter(payload)) {
            return;
        }
        //Get component
        Object component = ComponentManager.get(mPageId, reaction.getComponentId());
        // The page-scoped component wins over a global one with the same id; if neither exists,
        // null is passed on to the navigation or execution.
        if (component == null) {
            component = ComponentManager.get(reaction.getComponentId());
        }
        //Trace reaction
        reaction.trace(mTrackerController, payload);
        //Execute reaction
        if (reaction.isNavigation()) {
            reaction.getNavigation().execute(mActivity, component, payload);
        } else {
            reaction.getExecution().execute(component, payload);
        }
        if (reaction.cleanChannel()) {
            // Cleaning after running makes the message one-shot; the EmptyMessage is mirrored to
            // the web as well.
            mPubSubController.cleanChannel(pubSubMessage.getChannelName());
        }
    }

    /**
     * Numeric ids are turned into strings and used as the base name of a private channel.
     */
    public ReactorCoreBuilder.PlainActionBuilder when(int channelName) {
        return when(String.valueOf(channelName));
    }

    public ReactorCoreBuilder.PlainActionBuilder when(String channelName) {
        // Each call creates a fresh private channel, so two when calls with the same name never
        // share a channel.
        Channel privateChannel = createPrivateChannel(channelName);
        return new ReactorCore<>(privateChannel, this).when(channelName);
    }

    public ReactorCoreBuilder.PlainActionBuilder whenever(int channelName) {
        return when(channelName);
    }

    public ReactorCoreBuilder.PlainActionBuilder whenever(String channelName) {
        return when(channelName);
    }

    public DuplexReactorCoreBuilder.PlainDuplexActionBuilder when(int channelOne, String channelTwo) {
        return when(String.valueOf(channelOne), channelTwo);
    }

    public DuplexReactorCoreBuilder.PlainDuplexActionBuilder when(String channelOne, String channelTwo) {
        Channel privateChannelOne = createPrivateChannel(channelOne);
        // Each side of the pair gets its own private channel.
        Channel privateChannelTwo = createPrivateChannel(channelTwo);
        return new DuplexReactorCore<>(privateChannelOne, privateChannelTwo, this).when(channelOne, channelTwo);
    }

    public <T> WriteOnBuilder<T> writeOn(Channel<T> channel) {
        // The channel is registered before the builder is returned, so writes work even when
        // nothing reacts to it yet.
        mPubSubController.createChannelIfNeeded(channel);
        return new WriteOn<>(channel, this);
    }

    public <T> ReactorCoreBuilder.PlainThenActionBuilder<T> reactTo(Channel<T> channel) {
        mPubSubController.createChannelIfNeeded(channel);
        return new ReactorCore<>(channel, this);
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * This method creates a private channel with a unique name and keeps it in the page channels
     *
     * @param id base name of the channel
     * @return the created channel
     */
    private Channel createPrivateChannel(String id) {
        // A random UUID suffix keeps names unique; for example, id 42 gives a name starting with
        // 42-channel_. Keeping the channel in mPageChannels lets PageReaction remove it on
        // destroy.
        Channel privateChannel = new PrivateChannel(id + "-channel_" + UUID.randomUUID());
        mPageChannels.add(privateChannel);
        Tracer.d(TAG, "createPrivateChannel() returned: " + privateChannel);
        return privateChannel;
    }

    //PROPERTIES DYNAMICS
    private void readDynamicProperties() {
        // The route is looked up by mTag, so setTag must have been called before this runs.
        CellsPage page = mRouteReader.readRoute(mTag);
        updateComponentsProperties(page);
    }

    private void updateComponentsProperties(CellsPage page) {
        for (ComponentDefinition component : page.getComponents()) {
            String tag = component.tag();
            if (component.type() == ComponentDefinition.ComponentType.UI) {
                // UI components are keyed by their Android resource id written as a string, so the
                // tag is resolved through the activity; other types keep the tag unchanged.
                tag = String.valueOf(ResourceUtils.getId(mActivity, component.tag()));
            }
            //Set property to component
            Component componentPage = (Component) ComponentManager.get(tag);
            setComponentProperties(component, componentPage);
            //Set property to component on page
            componentPage = (Component) ComponentManager.get(mPageId, tag);
            setComponentProperties(component, componentPage);
        }
    }

    private void setComponentProperties(ComponentDefinition component, Component componentPage) {
        // A tag with no component in that scope is skipped.
        if (componentPage != null) {
            componentPage.setProperties(component.properties());
        }
    }
}
