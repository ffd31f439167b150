/*
 * Holds the web view settings as chained setters with plain getters; AppLifecycle passes the
 * object to WebController. Anything never set keeps the Java default: null for the index, clients
 * and route, false for the flags, and 0 for the load delay.
 */
package com.rensatec.cellscore.app;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.rensatec.cellscore.web.navigation.Route;

public class WebViewBuilder {

    private String mIndex;
    private WebChromeClient mChromeClient;
    private WebViewClient mClient;
    private boolean mWebDebugging;
    private boolean mEnableCookies;
    private long mWebViewLoadDelay;
    private Route mNativeWebContainerRoute;

    public WebViewBuilder() {
    }


    public WebViewBuilder index(String index) {
        mIndex = index;
        return this;
    }

    public WebViewBuilder chromeClient(WebChromeClient chromeClient) {
        mChromeClient = chromeClient;
        return this;
    }

    public WebViewBuilder client(WebViewClient client) {
        mClient = client;
        return this;
    }

    /**
     * AppLifecycleBuilder.debugEnable sets this to true on whatever options object is current at
     * that moment.
     */
    public WebViewBuilder webDebugging(boolean webDebugging) {
        mWebDebugging = webDebugging;
        return this;
    }

    public WebViewBuilder enableCookies(boolean enableCookies) {
        mEnableCookies = enableCookies;
        return this;
    }

    public WebViewBuilder webViewLoadDelay(long webViewLoadDelay) {
        mWebViewLoadDelay = webViewLoadDelay;
        return this;
    }

    public WebViewBuilder nativeWebContainerRoute(Route nativeWebContainerRoute) {
        mNativeWebContainerRoute = nativeWebContainerRoute;
        return this;
    }

    public String getIndex() {
        return mIndex;
    }

    public WebChromeClient getChromeClient() {
        return mChromeClient;
    }

    public WebViewClient getClient() {
        return mClient;
    }

    public boolean isWebDebugging() {
        return mWebDebugging;
    }

    public long getWebViewLoadDelay() {
        return mWebViewLoadDelay;
    }

    public Route getNativeWebContainerRoute() {
        return mNativeWebContainerRoute;
    }

    public boolean isEnableCookies() {
        return mEnableCookies;
    }
}
