/*
 * Connects page reactions to Android activity callbacks and passes published actions on to them.
 * The constructor reads the app configuration and, when asked, builds one web view with its
 * plugins and web controller. It then registers a dispatcher and the built-in web activity
 * reaction, hooks itself into the activity callbacks and the Reactor, and creates the global
 * reactions. Activities with a "cells-tag" metadata value get a PageReaction, and AppCompat
 * activities also get an ActivityLifecycle that tracks their fragments. One PubSubController is
 * shared by every reaction and lifecycle, and is saved and restored through each activity's
 * instance state.
 */
package com.rensatec.cellscore.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.rensatec.androidtoolkit.utils.Tracer;
import com.rensatec.cellscore.helper.BundleHelper;
import com.rensatec.cellscore.helper.Supplier;
import com.rensatec.cellscore.pubsub.PubSubController;
import com.rensatec.cellscore.reactor.GlobalReaction;
import com.rensatec.cellscore.reactor.JsonPageReaction;
import com.rensatec.cellscore.reactor.PageReaction;
import com.rensatec.cellscore.reactor.PageReactionManager;
import com.rensatec.cellscore.reactor.ReactionContainer;
import com.rensatec.cellscore.trace.TrackerController;
import com.rensatec.cellscore.web.WebController;
import com.rensatec.cellscore.web.activity.WebViewReaction;
import com.rensatec.cellscore.web.component.InternalWebView;
import com.rensatec.cellscore.web.data.CellsPage;
import com.rensatec.cellscore.web.data.configutation.AppConfiguration;
import com.rensatec.cellscore.web.data.configutation.WebConfiguration;
import com.rensatec.cellscore.web.deserializer.model.RouteReaderConfig;
import com.rensatec.cellscore.web.navigation.Dispatcher;
import com.rensatec.cellscore.web.navigation.RouterFactory;
import com.rensatec.cellscore.web.plugin.WebPluginManager;
import com.rensatec.cellscore.web.reader.AppConfigurationReader;
import com.rensatec.cellscore.web.reader.RouteReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle of an android application. The component needs to be initialized in the Application.
 * The class implements the dispatcher of the messages in the application. It has the methods that
 * allow to inject the messages to the client pages (web/native) from a native page or component.
 *
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks, ReactorPublisher {

    private static final String TAG = "AppLifecycle";

    /**
     * Metadata key read from every activity; a null value means the activity gets no page
     * reaction, no fragment tracking and no global reaction update.
     */
    private static final String METADATA_TAG = "cells-tag";

    /**
     * Keyed by tag and activity instance, so the same tag can hold one reaction for each live
     * activity that carries it.
     */
    private final ReactionContainer<PageReaction> mPageReactions;
    /**
     * Global reactions have no activity, so each one is stored with itself as the second key.
     */
    private final ReactionContainer<GlobalReaction> mGlobalReactions;
    /**
     * Keyed by lifecycleKey, so each AppCompat activity instance has its own entry.
     */
    private final Map<String, ActivityLifecycle> mActivityLifecycleContainer;
    private final RouterFactory mRouterFactory;
    private final PubSubController mPubSubController;
    private final PageReactionManager mReactionManager;
    private final RouteReader mRouteReader;
    private final TrackerController mTrackerController;
    /**
     * Stays null when the builder disables the web view, and so does mWebPluginManager;
     * onActivityResumed checks the manager for null.
     */
    private InternalWebView mWebView;
    private WebPluginManager mWebPluginManager;
    private final Dispatcher mDispatcher;
    private AppConfiguration mConfiguration;
    /**
     * When true, publish skips page reactions that are not started; clean ignores this flag.
     */
    private final boolean mDeactivatePageOnStop;

    AppLifecycle(Builder builder) {
        Application app = builder.mApp;
        this.mRouterFactory = builder.mRouterFactory;
        // A builder without a manager gets an empty default one, to which the web activity
        // reaction is still added below.
        this.mReactionManager = builder.mReactionManager == null ? new PageReactionManager() : builder.mReactionManager;
        this.mPubSubController = new PubSubController();
        this.mPageReactions = new ReactionContainer<>();
        this.mGlobalReactions = new ReactionContainer<>();
        this.mActivityLifecycleContainer = new HashMap<>();
        this.mRouteReader = new RouteReader(app, builder.mRouteReaderConfig);
        this.mDeactivatePageOnStop = builder.mDeactivatePageOnStop;

        // Must run before configureWebComponents, because getWebConfiguration reads
        // mConfiguration.
        readConfiguration(app);
        if (builder.mWillNeedWebView) configureWebComponents(builder, app);

        this.mDispatcher = new Dispatcher(mPubSubController, mRouterFactory, mRouteReader);
        ComponentManager.add("component-id-cells-dispatcher", mDispatcher);
        // Activities tagged with this id get a WebViewReaction from the manager instead of a JSON
        // route page.
        mReactionManager.add("component-id-cells-web-activity", WebViewReaction::new);
        mTrackerController = new TrackerController(!builder.mDebugEnable, builder.mTrackers);
        app.registerActivityLifecycleCallbacks(this);
        Reactor.addPublisher(this);
        // Runs last, after the route reader, pub/sub controller and tracker it passes to each
        // global reaction exist.
        initGlobalReactions();
    }

    /**
     * The web view is built from the application context, so it is not tied to any activity; the
     * plugin manager gets the current activity later in onActivityResumed.
     */
    private void configureWebComponents(Builder builder, Application app) {
        mWebView = new InternalWebView(app);
        mWebView.setEnabled(true);

        WebConfiguration configuration = getWebConfiguration(builder.mRouteReaderConfig);

        mWebPluginManager = new WebPluginManager(app, mWebView);
        mWebPluginManager.register(builder.mPlugins);

        ComponentManager.add("component-id-cells-web-controller",
                new WebController(mWebView, mPubSubController, builder.mWebViewOptions, builder.mDebugEnable,
                        configuration));
    }

    private void readConfiguration(Context context) {
        mConfiguration = new AppConfigurationReader(context).read();
    }

    /**
     * A non-empty builder flavor wins; otherwise the configuration's "use" value picks the
     * environment. For example, flavor "" and use "qa" look up environment "qa".
     */
    private WebConfiguration getWebConfiguration(RouteReaderConfig config) {
        String flavor = !config.getFlavor().isEmpty() ? config.getFlavor() : mConfiguration.getUse();
        return mConfiguration.findEnvironment(flavor).getWeb();
    }


    /**
     * The pub/sub state is restored for every recreated activity, tagged or not, because the
     * controller is shared.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String tag = BundleHelper.getActivityMetadata(activity, METADATA_TAG);
        Tracer.d(TAG, "onActivityCreated() called with: tag = [" + tag + "]");

        if (tag != null) {
            PageReaction reaction = initPageReaction(activity, tag);
            if (reaction != null) {
                mPageReactions.put(tag, activity, reaction);
            }
            createActivityLifecycleIfNeeded(activity, tag);
        }
        if (savedInstanceState != null) {
            mPubSubController.restoreState(savedInstanceState);
        }
    }

    /**
     * Only AppCompatActivity has a support FragmentManager; other activities get page reactions
     * but no fragment tracking. One lifecycle is kept per activity instance, so two activities
     * with the same tag each keep their own entry.
     */
    private void createActivityLifecycleIfNeeded(Activity activity, String tag) {
        if (activity instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
            ActivityLifecycle activityLifecycle = new ActivityLifecycle(mReactionManager, mPubSubController,
                    mRouteReader, mDispatcher, mTrackerController, tag);
            activityLifecycle.setDeactivatePageOnStop(mDeactivatePageOnStop);
            fragmentManager.registerFragmentLifecycleCallbacks(activityLifecycle, false);
            mActivityLifecycleContainer.put(lifecycleKey(tag, activity), activityLifecycle);
        }
    }

    /**
     * Example: tag "home" and hash code 12345 give "home@12345", so instances with the same tag
     * get different keys as long as their hash codes differ.
     */
    private static String lifecycleKey(String tag, Activity activity) {
        return tag + "@" + activity.hashCode();
    }

    /**
     * A reaction registered in the manager wins; otherwise the tag is read as a route, and null is
     * returned when no page exists for it. The activity hash code becomes the page id, matching
     * the key used by lifecycleKey.
     */
    private PageReaction initPageReaction(Activity activity, String tag) {
        PageReaction reaction = mReactionManager.get(tag);
        if (reaction == null) {
            CellsPage page = mRouteReader.readRoute(tag);

            if (page == CellsPage.EMPTY) {
                Tracer.e(TAG, null, "Not page reaction for tag: [" + tag + "]");
                return null;
            }

            reaction = new JsonPageReaction(page, mDispatcher);
        }
        reaction.init(mPubSubController, mRouteReader, mTrackerController);
        reaction.setPageId(activity.hashCode());
        reaction.setTag(tag);
        reaction.setActivity(tag, activity);
        // A plain Activity is no LifecycleOwner: its reaction observes no lifecycle and is started
        // and stopped by the activity callbacks here.
        if (activity instanceof LifecycleOwner) {
            reaction.create((LifecycleOwner) activity);
        } else {
            reaction.create();
        }
        return reaction;
    }

    /**
     * Each supplier is called once. The reaction is created and started right away and stays
     * started, since no activity callback stops global reactions.
     */
    private void initGlobalReactions() {
        for (Map.Entry<String, Supplier<GlobalReaction>> entry : mReactionManager.getGlobals().entrySet()) {
            String tag = entry.getKey();
            GlobalReaction reaction = entry.getValue().get();
            reaction.init(mPubSubController, mRouteReader, mTrackerController);
            reaction.setPageId(reaction.hashCode());
            reaction.setTag(tag);
            reaction.create();
            reaction.onStart();
            mGlobalReactions.put(tag, reaction, reaction);
        }
    }

    /**
     * Every started page reaction is stopped, including other activities' reactions, before the
     * current one is looked up. onActivityResumed then restarts only the resumed activity's
     * reaction.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        String tag = BundleHelper.getActivityMetadata(activity, METADATA_TAG);
        Tracer.d(TAG, "onActivityStarted() called with: activity = [" + activity + "] and tag = [" + tag + "]");

        // Stop the reactions that are still started
        for (Map.Entry<String, PageReaction> entry : mPageReactions.entrySet()) {
            PageReaction pageReaction = entry.getValue();
            if (pageReaction.isStarted()) pageReaction.onStop();
        }

        if (tag == null) return;

        // Covers a tagged activity with no stored reaction, such as one created before these
        // callbacks were registered.
        PageReaction page = mPageReactions.get(tag, activity);
        if (page == null) {
            PageReaction reaction = initPageReaction(activity, tag);
            if (reaction != null) {
                mPageReactions.put(tag, activity, reaction);
            }
        }

        // Global reactions always follow the most recently started tagged activity.
        for (GlobalReaction reaction : mGlobalReactions.values()) {
            reaction.setActivity(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String tag = BundleHelper.getActivityMetadata(activity, METADATA_TAG);
        // Only a stopped reaction is started, so repeated resumes do not call onStart twice.
        PageReaction pageReaction = mPageReactions.get(tag, activity);
        if (pageReaction != null && !pageReaction.isStarted()) {
            pageReaction.onStart();
        }
        // Plugins are handed the activity that most recently resumed.
        if (mWebPluginManager != null) {
            mWebPluginManager.setActivity(activity);
        }
    }

    /**
     * Reactions are not stopped on pause or stop; onActivityStarted stops them when the next
     * activity starts.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // The whole shared controller state is written into each activity's bundle and read back
        // in onActivityCreated.
        mPubSubController.saveState(outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String tag = BundleHelper.getActivityMetadata(activity, METADATA_TAG);
        if (tag == null) return;

        // The fragment lifecycle is released only when this activity also has a stored page
        // reaction.
        if (mPageReactions.containsPage(tag, activity)) {
            mPageReactions.remove(tag, activity);
            if (activity instanceof AppCompatActivity) {
                ActivityLifecycle activityLifecycle = mActivityLifecycleContainer.remove(lifecycleKey(tag, activity));
                if (activityLifecycle != null) activityLifecycle.onUnregister();
                ((AppCompatActivity) activity).getSupportFragmentManager()
                        .unregisterFragmentLifecycleCallbacks(activityLifecycle);
            }
        }
    }


    /**
     * Set the flavor to application.
     *
     * @param flavor The flavor.
     */
    public void setFlavor(String flavor) {
        // Affects only later route reads; the web configuration was already chosen in the
        // constructor.
        mRouteReader.setFlavor(flavor);
    }

    /**
     * Send a message to the channel that have the same definition also in the page web.
     *
     * @param componentId the web child component id in the target page.
     * @param actionName  the action name.
     * @param param       the trigger parameter
     */
    @Override
    public void publish(String componentId, String actionName, Object param) {
        Tracer.d(TAG, "publish() called with: componentId = [" + componentId + "], actionName = [" + actionName + "], param = [" + param + "]");

        // Without deactivatePageOnStop, background activities' reactions also receive the action.
        for (PageReaction pageReaction : mPageReactions.values()) {
            if (!mDeactivatePageOnStop) {
                pageReaction.publishAction(componentId, actionName, param);
            } else if (pageReaction.isStarted()) {
                pageReaction.publishAction(componentId, actionName, param);
            }
        }

        for (GlobalReaction reaction : mGlobalReactions.values()) {
            reaction.publishAction(componentId, actionName, param);
        }
    }

    /**
     * Cleans an action that have been stored before
     *
     * @param componentId the web child component id in the target page.
     * @param actionName  the action name.
     */
    @Override
    public void clean(String componentId, String actionName) {
        Tracer.d(TAG, "clean() called with: componentId = [" + componentId + "], actionName = [" + actionName + "]");

        // Unlike publish, this reaches every page reaction whether it is started or not.
        for (PageReaction pageReaction : mPageReactions.values()) {
            pageReaction.cleanAction(componentId, actionName);
        }

        for (GlobalReaction reaction : mGlobalReactions.values()) {
            reaction.cleanAction(componentId, actionName);
        }
    }

    /**
     * Cleans all channels stored in the PubSubController
     */
    public void cleanAllChannels() {
        mPubSubController.cleanAllChannels(true);
    }

    /**
     * Clean the channel selected
     *
     * @param channel Channel name
     */
    public void cleanChannel(String channel) {
        mPubSubController.cleanChannel(channel);
    }

    /**
     * Clean the channel selected
     *
     * @param channel   Channel name
     * @param sendToWeb Whether the clean is also sent to the web page
     */
    public void cleanChannel(String channel, boolean sendToWeb) {
        mPubSubController.cleanChannel(channel, sendToWeb);
    }

    public static class Builder extends AppLifecycleBuilder {

        @Override
        public AppLifecycle create() {
            // Logging is set up before construction, so everything the constructor logs follows
            // the builder's log flag.
            Tracer.init(mEnableLog);
            return new AppLifecycle(this);
        }

    }
}
