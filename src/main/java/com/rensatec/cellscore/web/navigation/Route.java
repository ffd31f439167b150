/*
 * Describes a native screen: its activity class, two animation resource ids and a loading layout
 * id; any int left unset stays 0.
 */
package com.rensatec.cellscore.web.navigation;

import android.app.Activity;

/**
 * A native screen: the activity to start, its transition animations and its loading layout.
 */
public class Route {
    private Class<?> mActivity;
    private int mAnimationIn;
    private int mAnimationOut;
    private int mLoadingLayout;

    /**
     * Sets only the activity; the other values keep their default of 0.
     */
    public Route(Class<? extends Activity> activity) {
        mActivity = activity;
    }

    public Class<?> getActivity() {
        return mActivity;
    }

    public int getAnimationIn() {
        return mAnimationIn;
    }

    public int getAnimationOut() {
        return mAnimationOut;
    }

    public int getLoadingLayout() {
        return mLoadingLayout;
    }

    public static class Builder {
        /**
         * The builder edits one Route directly, so build returns that same object and builder
         * calls made afterwards still change it.
         */
        private final Route mRoute = new Route(null);

        public Builder activity(Class<? extends Activity> activity) {
            mRoute.mActivity = activity;
            return this;
        }

        public Builder animationIn(int animationIn) {
            mRoute.mAnimationIn = animationIn;
            return this;
        }

        public Builder animationOut(int animationOut) {
            mRoute.mAnimationOut = animationOut;
            return this;
        }

        public Builder loadingLayout(int loadingLayout) {
            mRoute.mLoadingLayout = loadingLayout;
            return this;
        }

        public Route build() {
            return mRoute;
        }
    }
}
