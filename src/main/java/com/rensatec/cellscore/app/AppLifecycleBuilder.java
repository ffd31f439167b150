/*
 * Collects the options for AppLifecycle through chained setters that each return the same builder.
 * The fields are package-private, so the AppLifecycle constructor reads them directly. The
 * defaults are an empty router map, no plugins or trackers, a web view enabled, and fresh web view
 * and route reader settings. The base create returns null, and AppLifecycle.Builder overrides it.
 */
package com.rensatec.cellscore.app;

import android.app.Application;

import com.rensatec.androidtoolkit.plugin.Plugin;
import com.rensatec.cells.component.kit.tracking.Tracker;
import com.rensatec.cellscore.reactor.PageReactionManager;
import com.rensatec.cellscore.web.deserializer.model.RouteReaderConfig;
import com.rensatec.cellscore.web.navigation.Route;
import com.rensatec.cellscore.web.navigation.RouterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder for the fluent API to create the AppLifecycle object.
 *
 */
public class AppLifecycleBuilder {

    /**
     * Must be set before create, because the AppLifecycle constructor reads configuration from it
     * and registers callbacks on it.
     */
    Application mApp;
    RouterFactory mRouterFactory;
    /**
     * Left null unless set, in which case AppLifecycle creates its own manager.
     */
    PageReactionManager mReactionManager;
    List<Plugin> mPlugins;
    boolean mEnableLog;
    boolean mDebugEnable;
    List<Tracker> mTrackers;
    boolean mDeactivatePageOnStop;
    // WebView configuration
    WebViewBuilder mWebViewOptions;
    boolean mWillNeedWebView;
    /**
     * Holds the flavor, merge flag and global configuration; the flavor also picks the web
     * environment.
     */
    RouteReaderConfig mRouteReaderConfig;

    public AppLifecycleBuilder() {
        mRouterFactory = new RouterFactory(new HashMap<>());
        mPlugins = new ArrayList<>();
        mWillNeedWebView = true;
        mTrackers = new ArrayList<>();
        mWebViewOptions = new WebViewBuilder();
        mRouteReaderConfig = new RouteReaderConfig();
    }

    public AppLifecycleBuilder app(Application app) {
        mApp = app;
        return this;
    }

    public AppLifecycleBuilder routerFactory(RouterFactory routerFactory) {
        mRouterFactory = routerFactory;
        return this;
    }

    public AppLifecycleBuilder reactionManager(PageReactionManager manager) {
        mReactionManager = manager;
        return this;
    }

    public AppLifecycleBuilder addPlugin(Plugin plugin) {
        mPlugins.add(plugin);
        return this;
    }

    /**
     * Replaces the list, dropping plugins added earlier; a later addPlugin appends to the list
     * passed in here.
     */
    public AppLifecycleBuilder plugins(List<Plugin> plugins) {
        mPlugins = plugins;
        return this;
    }

    public AppLifecycleBuilder enableLog(boolean enableLog) {
        mEnableLog = enableLog;
        return this;
    }

    /**
     * The one-argument form always turns merging on.
     */
    public AppLifecycleBuilder flavor(String flavor) {
        flavor(flavor, true);
        return this;
    }

    public AppLifecycleBuilder flavor(String flavor, boolean enableMerge) {
        mRouteReaderConfig.setFlavor(flavor);
        mRouteReaderConfig.setMergeEnable(enableMerge);

        return this;
    }

    public AppLifecycleBuilder globalConfiguration(Map<String, String> globalConfiguration) {
        mRouteReaderConfig.setGlobalConfiguration(globalConfiguration);
        return this;
    }

    /**
     * Also turns logging on, so an enableLog(false) after this call turns it back off.
     */
    public AppLifecycleBuilder debugEnable() {
        mDebugEnable = true;
        mEnableLog = true;
        mWebViewOptions.webDebugging(true);
        return this;
    }

    public AppLifecycleBuilder addTracker(Tracker tracker) {
        mTrackers.add(tracker);
        return this;
    }

    public AppLifecycleBuilder deactivatePageOnStop() {
        mDeactivatePageOnStop = true;
        return this;
    }

    /**
     * Replaces the options object, discarding any settings made earlier by debugEnable or the
     * deprecated setters, so call this first.
     */
    public AppLifecycleBuilder webView(WebViewBuilder options) {
        mWebViewOptions = options;
        return this;
    }

    /**
     * When false, no web view, web controller or plugin manager is built, and any added plugins
     * are never registered.
     */
    public AppLifecycleBuilder willNeedWebView(boolean enabled) {
        mWillNeedWebView = enabled;
        return this;
    }

    @Deprecated
    public AppLifecycleBuilder nativeWebContainer(Route nativeWebContainer) {
        // Writes into the current options object, so a later webView call discards this setting.
        mWebViewOptions.nativeWebContainerRoute(nativeWebContainer);
        return this;
    }

    @Deprecated
    public AppLifecycleBuilder webContentsDebuggingEnable(boolean debugEnable) {
        mWebViewOptions.webDebugging(debugEnable);
        return this;
    }

    @Deprecated
    public AppLifecycleBuilder htmlIndex(String index) {
        mWebViewOptions.index(index);
        return this;
    }

    @Deprecated
    public AppLifecycleBuilder webViewLoadDelay(long webViewLoadDelay) {
        mWebViewOptions.webViewLoadDelay(webViewLoadDelay);
        return this;
    }

    /**
     * Returns null in this base class; AppLifecycle.Builder supplies the working create.
     */
    public AppLifecycle create() {
        return null;
    }
}
