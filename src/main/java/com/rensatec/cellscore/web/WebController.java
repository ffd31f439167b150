/*
 * Bridges an Android WebView running a web app with the native pub/sub and action layers. The
 * constructor loads the index page and attaches a message manager, which both sends and receives:
 * public methods post operation-tagged DTOs to the page, and incoming messages go through
 * dispatchWebMessage to Reactor actions and page-lifecycle channels. openWeb ties the two
 * directions together. It first pushes the buffered content of every web channel and a navigation
 * to the page, then starts the native container activity. The manager field is set during
 * construction, so every posting method relies on the constructor having completed.
 */
package com.rensatec.cellscore.web;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensatec.androidtoolkit.utils.Tracer;
import com.rensatec.cells.bridge.CellsWebViewManager;
import com.rensatec.cells.component.kit.model.ActionSpec;
import com.rensatec.cellscore.app.Reactor;
import com.rensatec.cellscore.app.WebViewBuilder;
import com.rensatec.cellscore.channel.model.Channel;
import com.rensatec.cellscore.component.EmptyMessage;
import com.rensatec.cellscore.component.ErrorMessage;
import com.rensatec.cellscore.helper.RxHelper;
import com.rensatec.cellscore.pubsub.PubSubController;
import com.rensatec.cellscore.pubsub.PubSubMessage;
import com.rensatec.cellscore.web.activity.WebViewActivity;
import com.rensatec.cellscore.web.component.InternalWebView;
import com.rensatec.cellscore.web.data.CellsMessage;
import com.rensatec.cellscore.web.data.configutation.WebConfiguration;
import com.rensatec.cellscore.web.deserializer.CellsMessageDeserializer;
import com.rensatec.cellscore.web.model.channel.WebChannel;
import com.rensatec.cellscore.web.model.to_web.ChannelMessageDTO;
import com.rensatec.cellscore.web.model.to_web.NavigationDTO;
import com.rensatec.cellscore.web.model.to_web.NavigationOptions;
import com.rensatec.cellscore.web.model.to_web.OnResumeDTO;
import com.rensatec.cellscore.web.model.to_web.PubSubBulkDTO;
import com.rensatec.cellscore.web.model.to_web.ResetDTO;
import com.rensatec.cellscore.web.model.to_web.WebNavigation;
import com.rensatec.cellscore.web.model.to_web.skip.SkipNavigationDTO;
import com.rensatec.cellscore.web.model.to_web.skip.SkipTransitionDTO;
import com.rensatec.cellscore.web.navigation.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WebController {

    private static final String TAG = WebController.class.getSimpleName();
    /**
     * Appended directly after the index URL to build the target argument of the injected
     * postMessage call.
     */
    private static final String TARGET_CELLS = "cellsNativePlugin";
    /**
     * Bundled asset page, used when neither the builder nor the configuration supplies a non-empty
     * URL.
     */
    private static final String INDEX = "file:///android_asset/www/index.html";
    /**
     * Used by both sendOnResume and sendOnBack, so the page tells the two apart only by their
     * payload types.
     */
    private static final String POST_MESSAGE_BACK_OPERATION = "back";
    private static final String POST_MESSAGE_NAVIGATION_OPERATION = "nav";
    private static final String POST_MESSAGE_CHANNELS_OPERATION = "channels";
    private static final String POST_MESSAGE_SKIP_NAVIGATIONS = "skip-nav";
    private static final String POST_MESSAGE_RESET_WEB_VIEW = "reset-webview";
    private  static final String POST_MESSAGE_LOGOUT_WEB_VIEW = "logout";

    public static final String ID = "component-id-cells-web-controller";

    @Deprecated
    public static final ActionSpec<CellsMessage> ON_WEB_READY = new ActionSpec<>("on-web-ready");
    public static final ActionSpec<CellsMessage> ON_WEB_MESSAGE = new ActionSpec<>("on-web-message");

    public static final Channel<String> ON_WEB_READY_CHANNEL = new Channel<>("on-web-ready-channel");

    public static final  Channel<String> ON_PAGE_LOADED_CHANNEL = new Channel<>("on-page-loaded-channel");

    public static final  Channel<String> ON_PAGE_UNLOADED_CHANNEL = new Channel<>("on-page-unloaded-channel");


    /**
     * Declared here but never fired by this class; page events go out through the public channels
     * instead.
     */
    private static final ActionSpec<String> ON_PAGE_LOADED = new ActionSpec<>("on-page-loaded");
    private static final ActionSpec<String> ON_PAGE_UNLOADED = new ActionSpec<>("on-page_unloaded");
    private final InternalWebView mWebView;
    private final PubSubController mPubSubController;
    private final boolean mIsDebugEnable;
    private final Route mNativeContainer;
    /**
     * Not final because initWebManager assigns it; it must be set before any postMessage call,
     * which the constructor guarantees.
     */
    private CellsWebViewManager<CellsMessage> mWebViewManager;


    public WebController(final InternalWebView webView,
                         final PubSubController pubSubController,
                         final WebViewBuilder webViewBuilder,
                         final boolean isDebugEnable,
                         final WebConfiguration config) {
        mWebView = webView;
        mPubSubController = pubSubController;
        mIsDebugEnable = isDebugEnable;
        // A builder route takes precedence; otherwise WebViewActivity with a plain Route serves as
        // the default container for openWeb.
        mNativeContainer = webViewBuilder.getNativeWebContainerRoute()==null ? new Route(WebViewActivity.class) : webViewBuilder.getNativeWebContainerRoute();

        final String html = getHtmlIndex(config, webViewBuilder.getIndex());

        // The page load starts here, before the page-event channels below are created.
        initWebManager(webView, html, webViewBuilder.getWebViewLoadDelay(), webViewBuilder.getChromeClient(), webViewBuilder.getClient());
        mPubSubController.createChannelIfNeeded(ON_PAGE_LOADED_CHANNEL);
        mPubSubController.createChannelIfNeeded(ON_PAGE_UNLOADED_CHANNEL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The debugging flag is process-wide for all WebViews, not just this one, and is
            // applied only on KitKat and above.
            WebView.setWebContentsDebuggingEnabled(webViewBuilder.isWebDebugging());
        }
        if (webViewBuilder.isEnableCookies()){
            enableCookies();
        }
    }

    private String getHtmlIndex(WebConfiguration config, String index) {
        // A non-null builder index wins even when it is empty; only a null index falls back to the
        // configuration URL. For example, index "" leads to INDEX, while index null with config
        // URL "" also leads to INDEX.
        String configIndex = (index!=null) ? index : config.getUrl();
        return configIndex.isEmpty() ? INDEX : configIndex;
    }

    private void initWebManager(final WebView webView,
                                final String html,
                                long webViewLoadDelay, WebChromeClient webChromeClient,
                                WebViewClient client) {
        CellsMessageDeserializer deserializer = new CellsMessageDeserializer();
        // The manager is created and subscribed before loadUrl, so no message the page sends can
        // arrive before the listener exists.
        mWebViewManager = new CellsWebViewManager<>(webView, deserializer, true);

        mWebViewManager.subscribe( (CellsWebViewManager.OnMessageListener<CellsMessage>) cellsMessage -> dispatchWebMessage(cellsMessage));

        mWebViewManager.setJsInvoke("javascript:window.postMessage('%s','"+ html + TARGET_CELLS + "')");

        mWebView.setWebChromeClient(webChromeClient==null ? new WebChromeClient(): webChromeClient);

        // Only the built-in WebClient receives the debug flag; a client supplied by the builder
        // replaces it completely, including its onPageFinished attribute injection.
        mWebView.setWebViewClient(client==null ? new WebClient(mIsDebugEnable) : client);
        // A positive delay defers the load on the view's message queue. Zero or a negative value
        // loads immediately on the calling thread.
        if(webViewLoadDelay > 0){
            mWebView.postDelayed(() -> mWebView.loadUrl(html),webViewLoadDelay);
        }else{
            mWebView.loadUrl(html);
        }
    }

    private void enableCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Third-party cookie control exists only from Lollipop on, so older devices get only
            // the global accept flag.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.allowFileSchemeCookies();
    }

    public InternalWebView getWebView() {
        return mWebView;
    }

    public void reloadWebView(){
        mWebView.reload();
    }

    public void openWeb(final Activity activity, final WebNavigation webNavigation, final Object payload) {
        // A per-navigation container overrides the default one, and its loading layout is applied
        // to the shared web view before the activity starts.
        final Route nativeContainer = webNavigation.getNativeContainer()==null ? mNativeContainer : webNavigation.getNativeContainer();
        mWebView.setLoadingLayoutId(nativeContainer.getLoadingLayout());

        // The channel snapshot and the navigation are posted before startActivity. The page
        // therefore already has both when the container activity shows the shared web view.
        sendTransitionMessagesToWeb(webNavigation.getRoute(), payload, webNavigation.getNavOptions());
        final Intent intent = new Intent(activity, nativeContainer.getActivity());
        intent.putExtras(webNavigation.getPayload());

        final int animationIn = nativeContainer.getAnimationIn();
        final int animationOut = nativeContainer.getAnimationOut();

        // Custom animations are skipped only when both resources are 0. With values in=5 and
        // out=0, makeCustomAnimation is still used, with no exit animation.
        if (animationIn==0 && animationOut==0) {
            activity.startActivity(intent);
        } else {
            activity.startActivity(intent, ActivityOptions.makeCustomAnimation(activity, animationIn, animationOut).toBundle());
        }
    }

    /**
     * This should be called in the onResume() from the app Activity.
     */
    public void sendOnResume() {
        // The same "back" operation as sendOnBack is used, but with an OnResumeDTO(true) payload
        // instead of an empty channel message.
        mWebViewManager.postMessage(POST_MESSAGE_BACK_OPERATION, new OnResumeDTO(true));
    }

    public void sendOnBack() {
        mWebViewManager.postMessage(POST_MESSAGE_BACK_OPERATION, new ChannelMessageDTO(null));
    }

    /**
     * Change the current route of the web view.
     * @param route The path where the web view will navigate
     * @param payload The payload that will be send with the navigation to web view.
     */
    public void navigateTo(final String route, final Object payload) {
       navigateTo(route,payload,null);
    }

    /**
     * Change the current route of the web view.
     *
     * @param route The path where the web view will navigate
     * @param payload The payload that will be send with the navigation to web.
     * @param options navigation options sent with the navigation to web
     */
    public void navigateTo(final String route, final Object payload, final NavigationOptions options) {
        // The route is recorded on the native view before the message is posted, so the view's
        // route already reflects the navigation request.
        mWebView.setRoute(route);
        mWebViewManager.postMessage(POST_MESSAGE_NAVIGATION_OPERATION, new NavigationDTO(route,payload,options));
    }

    /**
     * Send a message to the web view.
     *
     * @param channel Channel where the message will be send.
     * @param data The payload to send to web
     */
    public void sendMessageToWeb(final String channel, final Object data) {
        Tracer.v(TAG, "sendMessageToWeb channel:" + channel + " payload:" + data);

        // A single-element bulk payload, so one channel update uses the same "channels" envelope
        // as the batch built in sendTransitionMessagesToWeb.
        final List<ChannelMessageDTO> channelMessageDTOs = Collections.singletonList(new ChannelMessageDTO(channel, data));
        mWebViewManager.postMessage(POST_MESSAGE_CHANNELS_OPERATION, new PubSubBulkDTO(channelMessageDTOs));
    }


    public void sendMessageToWeb(final Channel channel, final PubSubMessage message) {
        Tracer.v(TAG, "sendMessageToWeb channel:" + channel + " payload:" + message);

        // Unlike the String overload, the message payload here is first converted through the
        // channel's own web transformation.
        final List<ChannelMessageDTO> channelMessageDTOs = Collections.singletonList(new ChannelMessageDTO(channel.getName(), mapChannelContent(channel, message)));
        mWebViewManager.postMessage(POST_MESSAGE_CHANNELS_OPERATION, new PubSubBulkDTO(channelMessageDTOs));
    }

    /**
     * Skip navigations
     * @param skipMessages list of objects that contain the info to skip to
     */
    public void skipNavigations(final List<SkipTransitionDTO> skipMessages) {
        mWebViewManager.postMessage(POST_MESSAGE_SKIP_NAVIGATIONS, new SkipNavigationDTO(skipMessages));
    }

    /**
     * Asks the web view to reset itself.
     */
    public void resetWebView() {
        mWebViewManager.postMessage(POST_MESSAGE_RESET_WEB_VIEW, new ResetDTO());
    }



    /**
     * Asks the web view to log out.
     */
    public void logout() {
        // This reuses the ResetDTO payload; only the "logout" operation key distinguishes it from
        // resetWebView.
        mWebViewManager.postMessage(POST_MESSAGE_LOGOUT_WEB_VIEW, new ResetDTO());
    }


    private void sendTransitionMessagesToWeb(String route, Object payload, NavigationOptions options) {
        // Posted as a single bulk message before the navigation, so the page receives current
        // channel values before the route change.
        final List<ChannelMessageDTO> messagesToWeb = getChannelsContent();
        mWebViewManager.postMessage(POST_MESSAGE_CHANNELS_OPERATION, new PubSubBulkDTO(messagesToWeb));
        navigateTo(route, payload,options);
    }

    private void dispatchWebMessage(final CellsMessage message) {
        Tracer.v(TAG, "dispatchWebMessage() called with: CellsMessage = [" + message + "]");
        // Every incoming message is fired as ON_WEB_MESSAGE before the switch, including
        // operations the switch ignores.
        fire(ON_WEB_MESSAGE,message);
        switch (message.operation()) {
            case "bridgeReady":
                // The deprecated action and the channel are both signalled, so both older action
                // listeners and channel subscribers see bridge readiness. The channel message has
                // a null route.
                fire(ON_WEB_READY);

                firePageLoadEvent(null, ON_WEB_READY_CHANNEL);
                break;
            case "pageLoaded":
                // The view's route state is updated before subscribers are notified. The same
                // order applies for pageUnloaded below.
                mWebView.routeLoaded(message.route());

                firePageLoadEvent(message.route(), ON_PAGE_LOADED_CHANNEL);
                break;
            case "pageUnloaded":
                mWebView.routeUnloaded(message.route());

                firePageLoadEvent(message.route(),ON_PAGE_UNLOADED_CHANNEL);

                break;
            default:
                /*nothing*/
        }
    }

    private <T> void firePageLoadEvent(T route, Channel<T> channel) {
        // The message is addressed by channel name, with the route, or null for bridge readiness,
        // as its payload.
        PubSubMessage<T> message = new PubSubMessage<>(channel.getName(),route);
        mPubSubController.sendMessageToChannel(message,false);

    }

    protected <T> void fire(ActionSpec<T> action) {
        // All actions from this controller go out under the fixed ID, so listeners must subscribe
        // with that ID.
        Reactor.in(ID).doAction(action).fire();
    }

    protected <T> void fire(ActionSpec<T> action, T payload) {
        Reactor.in(ID).doAction(action).with(payload).fire();
    }


    public void sendChannelToWeb(final Channel<?> channel, final PubSubMessage message) {
        // The content is mapped before the String overload is called, which posts it unchanged.
        Object content = mapChannelContent(channel, message);
        sendMessageToWeb(channel.getName(),content);
    }

    private List<ChannelMessageDTO> getChannelsContent() {
        final Map<String, Channel<?>> channels = mPubSubController.getChannels();
        final List<ChannelMessageDTO> messagesToWeb = new ArrayList<>();
        for (Map.Entry<String, Channel<?>> entry : channels.entrySet()) {
            final Channel<?> channel = entry.getValue();
            // Channels of any other type stay native-only and never reach the page through this
            // snapshot.
            if (channel instanceof WebChannel) {
                //only web channels are sent
                PubSubMessage buffer = RxHelper.getSubjectBuffer(channel.getSubject());
                // Channels with no buffered value, or whose last value is an EmptyMessage or
                // ErrorMessage, are left out. The resulting list can be empty, and it is still
                // posted.
                if (buffer!=null && !(buffer instanceof EmptyMessage || buffer instanceof ErrorMessage)) {
                    final Object content = mapChannelContent(channel,buffer);
                    messagesToWeb.add(new ChannelMessageDTO(channel.getName(), content));
                }
            }
        }

        return messagesToWeb;
    }

    private Object mapChannelContent(Channel channel, PubSubMessage message) {
        // An EmptyMessage maps to a bare Object, so the page receives an empty value instead of
        // the channel's transformed payload. Any other message goes through the channel's
        // transformContentToWebObject.
        return message instanceof EmptyMessage ? new Object() : channel.transformContentToWebObject(message.getPayload());
    }


    /**
     * Static nested class, so it holds no reference to the controller. The debug flag is stored
     * but is not read by either override.
     */
    private static class WebClient extends WebViewClient {
        private final boolean mIsDebugEnable;

        public WebClient(boolean debuggingEnabled){
            mIsDebugEnable = debuggingEnabled;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Marks the document with the SDK level as the attribute value. On API 30 the script
            // becomes setAttribute('isAndroid', 30).
            final String js = String.format("window.document.documentElement.setAttribute('isAndroid', %s);", Build.VERSION.SDK_INT);
            // The script is built on every page finish, but it only runs where evaluateJavascript
            // exists, on KitKat and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(js, null);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Delegates to the platform's default handling of the SSL error without adding any
            // logic.
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

}
