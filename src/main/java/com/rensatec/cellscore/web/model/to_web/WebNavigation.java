/*
 * Describes opening a web route inside a native container; it is assembled through Builder and
 * then only read through getters, as it has no setters.
 */
package com.rensatec.cellscore.web.model.to_web;

import android.os.Bundle;

import com.rensatec.cellscore.web.navigation.Route;

/**
 * A web route opened in a native container.
 */
public class WebNavigation {
    private final String mRoute;
    private final Route mNativeContainer;
    private final NavigationOptions mNavOptions;
    private final Bundle mPayload;

    /**
     * Copies the builder's fields when built, so later builder calls do not change this instance;
     * the payload Bundle is the same object, not a copy.
     */
    private WebNavigation(Builder builder) {
        mRoute = builder.mRoute;
        mNativeContainer = builder.mNativeContainer;
        mNavOptions = builder.mNavOptions;
        mPayload = builder.mPayload;
    }

    public String getRoute() {
        return mRoute;
    }

    public Route getNativeContainer() {
        return mNativeContainer;
    }

    public NavigationOptions getNavOptions() {
        return mNavOptions;
    }

    public Bundle getPayload() {
        return mPayload;
    }

    public static class Builder {
        private String mRoute;
        private Route mNativeContainer;
        private NavigationOptions mNavOptions;
        /**
         * The payload starts as an empty Bundle and the navigation options stay null, since the
         * builder offers no setter for either.
         */
        private Bundle mPayload = new Bundle();

        public Builder route(String route) {
            mRoute = route;
            return this;
        }

        public Builder nativeContainer(Route nativeContainer) {
            mNativeContainer = nativeContainer;
            return this;
        }

        public WebNavigation build() {
            return new WebNavigation(this);
        }
    }
}
