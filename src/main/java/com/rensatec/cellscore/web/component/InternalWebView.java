package com.rensatec.cellscore.web.component;

import android.content.Context;
import android.webkit.WebView;

/**
 * The one web view of the app, shared by every screen that shows the page; it keeps the route the
 * page is on.
 */
public class InternalWebView extends WebView {
    private int mLoadingLayoutId;
    private String mRoute;
    private String mLoadedRoute;

    public InternalWebView(Context context) {
        super(context);
    }

    public void setLoadingLayoutId(int loadingLayoutId) {
        mLoadingLayoutId = loadingLayoutId;
    }

    public void setRoute(String route) {
        mRoute = route;
    }

    public void routeLoaded(String route) {
        mLoadedRoute = route;
    }

    public void routeUnloaded(String route) {
        if (route != null && route.equals(mLoadedRoute)) {
            mLoadedRoute = null;
        }
    }
}
